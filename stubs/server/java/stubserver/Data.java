// Stands in for the Appbox API servers: one load of a seed folder, the areas made from it, their routes and records.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Seed files: one JSON object per area, named after it (users.json, category.json, catalog.json, content.json,
 * favorite.json, coupon.json, membercard.json, store.json, telretor.json, startup.json, marketing.json,
 * nocode.json, pages.json). A missing file is an empty object; keys starting with "_" are comments.
 * "{domain}" in any text becomes the API domain, so image and page URLs can point back at this server
 * (https://static.{domain}/img/...).
 */
final class Data {
    final Path dir;
    final String domain;
    /** When this load was made: the Last-Modified of the static lists. */
    final long loadedAt = System.currentTimeMillis() / 1000 * 1000;
    final Router router = new Router();
    final Records records = new Records();
    final List<String> requestLog = new ArrayList<>();

    final Images images;
    final UsersApi users;
    final CategoryApi category;
    final CatalogApi catalog;
    final ContentApi content;
    final FavoriteApi favorite;
    final CouponApi coupon;
    final MembercardApi membercard;
    final StoreApi store;
    final TelretorApi telretor;
    final StartupApi startup;
    final MarketingApi marketing;
    final NocodeApi nocode;

    Data(Path dir, String domain) throws Exception {
        this.dir = dir;
        this.domain = domain;
        images = new Images(this);
        users = new UsersApi(this);
        category = new CategoryApi(this);
        catalog = new CatalogApi(this);
        content = new ContentApi(this);
        favorite = new FavoriteApi(this);
        coupon = new CouponApi(this);
        membercard = new MembercardApi(this);
        store = new StoreApi(this);
        telretor = new TelretorApi(this);
        startup = new StartupApi(this);
        marketing = new MarketingApi(this);
        nocode = new NocodeApi(this);
    }

    /** The seed file name.json of the folder, {} when absent. */
    JSONObject seed(String name) throws IOException, JSONException {
        Path file = dir.resolve(name + ".json");
        if (!Files.exists(file)) return new JSONObject();
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        return new JSONObject(text.replace("{domain}", domain));
    }

    JSONObject stateJson() {
        try {
            return new JSONObject()
                    .put("users", users.state())
                    .put("favorites", favorite.state())
                    .put("coupon", coupon.state())
                    .put("membercard", membercard.state())
                    .put("marketing", marketing.state())
                    .put("nocode", nocode.state())
                    .put("records", records.state());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
