// Stands in for the Appbox catalog API (catalog.{domain}): goods lists (category, keyword, ids, paging) and details.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Seed catalog.json: {"goods": [{"id", "title", "description", "display_type" ("detail"|"flyer"), "order"?,
 * "thumbnail_image_url", "image_urls": [..], "category_ids": [..], "goods_items": [{"label", "type", "value",
 * "itemlabel_id"}]}]}. Lists are in "order", then id.
 */
final class CatalogApi {
    private final Data d;
    private final List<JSONObject> goods;

    CatalogApi(Data d) throws Exception {
        this.d = d;
        goods = Json.objects(d.seed("catalog").optJSONArray("goods"));
        goods.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("order")).thenComparingInt(g -> g.optInt("id")));
        d.router.add("catalog", "GET", "/capi/v1/goods", this::list);
        d.router.add("catalog", "GET", "/capi/v1/goods/(\\d+)", this::detail);
    }

    private JSONObject find(int id) {
        for (JSONObject g : goods) if (g.optInt("id") == id) return g;
        return null;
    }

    /**
     * GET /capi/v1/goods?goods_ids=..: those goods in the asked order; else ?category_ids=..&keyword=&offset=&limit=:
     * goods in any asked category (or below it), whose title or description holds the keyword, one page.
     */
    private Reply list(Call c) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        int offset = c.qInt("offset", 0);
        int limit = c.qInt("limit", 0);
        if (!c.qs("goods_ids").isEmpty()) {
            for (int id : Json.ints(c.qs("goods_ids"))) {
                JSONObject g = find(id);
                if (g != null) found.add(g);
            }
        } else {
            List<Integer> cats = new ArrayList<>();
            for (int id : Json.ints(c.qs("category_ids"))) cats.addAll(d.category.withDescendants("catalog", id));
            String keyword = c.q("keyword");
            for (JSONObject g : goods) {
                if (!cats.isEmpty() && !intersects(cats, Json.ints(g.optJSONArray("category_ids")))) continue;
                if (keyword != null && !keyword.isEmpty()
                        && !Json.contains(g.optString("title"), keyword) && !Json.contains(g.optString("description"), keyword)) continue;
                found.add(g);
            }
            found = Json.page(found, offset, limit);
        }
        JSONArray out = new JSONArray();
        for (JSONObject g : found) {
            JSONObject o = Json.pick(g, "id", "title", "description", "thumbnail_image_url");
            o.put("goods_items", g.has("goods_items") ? g.get("goods_items") : new JSONArray());
            out.put(o);
        }
        return Reply.json(Json.obj("offset", offset, "limit", limit, "goods", out));
    }

    /** GET /capi/v1/goods/{id} -> the goods' detail. */
    private Reply detail(Call c) throws JSONException {
        JSONObject g = find(Integer.parseInt(c.param(0)));
        if (g == null) return Reply.error(404, "E404", "Not Found", "goods " + c.param(0));
        JSONObject o = Json.pick(g, "id", "title", "description", "image_urls", "category_ids", "goods_items");
        o.put("display_type", g.optString("display_type", "detail"));
        return Reply.json(o);
    }

    static boolean intersects(List<Integer> a, List<Integer> b) {
        for (Integer x : b) if (a.contains(x)) return true;
        return false;
    }
}
