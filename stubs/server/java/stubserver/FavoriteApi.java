// Stands in for the Appbox favorite API (favorite.{domain}): favorites per ABX-User-UID and service; check, list, add, remove, count.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed favorite.json: {"<ABX-User-UID>": {"<service>": ["<object id>", ...]}} (oldest first);
 * services news, catalog, store, coupon. Lists come newest first.
 */
final class FavoriteApi {
    static final List<String> SERVICES = Arrays.asList("news", "catalog", "store", "coupon");

    /** user -> service -> object ids, oldest first. */
    private final Map<String, Map<String, List<String>>> favorites = new LinkedHashMap<>();

    FavoriteApi(Data d) throws Exception {
        JSONObject seed = d.seed("favorite");
        for (Iterator<String> users = seed.keys(); users.hasNext(); ) {
            String user = users.next();
            if (user.startsWith("_")) continue;
            JSONObject byService = seed.getJSONObject(user);
            for (Iterator<String> services = byService.keys(); services.hasNext(); ) {
                String service = services.next();
                of(user, service).addAll(Json.strings(byService.getJSONArray(service)));
            }
        }
        d.router.add("favorite", "GET", "/capi/v1/favorite/([^/]+)", this::checkOrList);
        d.router.add("favorite", "POST", "/capi/v1/favorite/([^/]+)", this::add);
        d.router.add("favorite", "DELETE", "/capi/v1/favorite/([^/]+)/([^/]+)", this::remove);
        d.router.add("favorite", "GET", "/capi/v1/count/([^/]+)/([^/]+)", this::count);
    }

    private List<String> of(String user, String service) {
        return favorites.computeIfAbsent(user, k -> new LinkedHashMap<>()).computeIfAbsent(service, k -> new ArrayList<>());
    }

    private Reply refuse(Call c, String service) {
        if (c.userHeader() == null) return Reply.error(400, "E400", "Bad Request", "ABX-User-UID is missing");
        if (!SERVICES.contains(service)) return Reply.error(404, "E404", "Not Found", "unknown service " + service);
        return null;
    }

    private static JSONArray entries(List<String> ids) {
        JSONArray a = new JSONArray();
        for (String id : ids) a.put(Json.obj("object_id", id));
        return a;
    }

    /**
     * GET /capi/v1/favorite/{service}?object_ids=a&object_ids=b -> {"favorites": the asked ids that are favorites};
     * without object_ids (?limit=&offset=) -> {"favorites": one page of the user's favorites, newest first}.
     */
    private Reply checkOrList(Call c) {
        String service = c.param(0);
        Reply refused = refuse(c, service);
        if (refused != null) return refused;
        List<String> mine = of(c.userHeader(), service);
        if (c.query.containsKey("object_ids") || !(c.query.containsKey("limit") || c.query.containsKey("offset"))) {
            List<String> found = new ArrayList<>();
            for (String id : c.qs("object_ids")) if (mine.contains(id) && !found.contains(id)) found.add(id);
            return Reply.json(Json.obj("favorites", entries(found)));
        }
        List<String> newest = new ArrayList<>(mine);
        Collections.reverse(newest);
        return Reply.json(Json.obj("favorites", entries(Json.page(newest, c.qInt("offset", 0), c.qInt("limit", 0)))));
    }

    /** POST /capi/v1/favorite/{service} {"object_id", "platform"} -> {}: added (once). */
    private Reply add(Call c) throws JSONException {
        String service = c.param(0);
        Reply refused = refuse(c, service);
        if (refused != null) return refused;
        String id = c.json().optString("object_id");
        if (id.isEmpty()) return Reply.error(400, "E400", "Bad Request", "object_id is missing");
        List<String> mine = of(c.userHeader(), service);
        mine.remove(id);
        mine.add(id);
        return Reply.json(new JSONObject());
    }

    /** DELETE /capi/v1/favorite/{service}/{id}?platform=android -> {}: removed. */
    private Reply remove(Call c) {
        String service = c.param(0);
        Reply refused = refuse(c, service);
        if (refused != null) return refused;
        of(c.userHeader(), service).remove(c.param(1));
        return Reply.json(new JSONObject());
    }

    /** GET /capi/v1/count/{service}/{id} -> {"object_id", "count": how many users hold it}. */
    private Reply count(Call c) {
        String service = c.param(0);
        if (!SERVICES.contains(service)) return Reply.error(404, "E404", "Not Found", "unknown service " + service);
        return Reply.json(Json.obj("object_id", c.param(1), "count", count(service, c.param(1))));
    }

    int count(String service, String id) {
        int n = 0;
        for (Map<String, List<String>> byService : favorites.values()) {
            List<String> l = byService.get(service);
            if (l != null && l.contains(id)) n++;
        }
        return n;
    }

    JSONObject state() throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Map<String, List<String>>> u : favorites.entrySet()) {
            JSONObject s = new JSONObject();
            for (Map.Entry<String, List<String>> e : u.getValue().entrySet()) s.put(e.getKey(), new JSONArray(e.getValue()));
            o.put(u.getKey(), s);
        }
        return o;
    }
}
