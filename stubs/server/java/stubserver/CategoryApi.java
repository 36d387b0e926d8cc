// Stands in for the Appbox category API (category.{domain}): category lists and trees per group.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed category.json: {"<group>": [{"category_id", "name", "module_name"? (default: the group), "parent", "order"}]},
 * groups catalog, news, store, coupon, favorite (favorite entries name a module: news, catalog, coupon, store).
 */
final class CategoryApi {
    private final Map<String, List<JSONObject>> groups = new LinkedHashMap<>();

    CategoryApi(Data d) throws Exception {
        JSONObject seed = d.seed("category");
        for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
            String group = it.next();
            if (group.startsWith("_")) continue;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : Json.objects(seed.getJSONArray(group))) {
                list.add(Json.obj("category_id", c.getInt("category_id"), "name", c.getString("name"),
                        "module_name", c.optString("module_name", group), "parent", c.optInt("parent"),
                        "order", c.optInt("order")));
            }
            list.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("order")).thenComparingInt(c -> c.optInt("category_id")));
            groups.put(group, list);
        }
        d.router.add("category", "GET", "/capi/v1/categories/([^/]+)", this::categories);
    }

    /** GET /capi/v1/categories/{group}?type=list -> {"list": [...]} in display order; type=tree -> {"tree": [...]}. */
    private Reply categories(Call c) throws JSONException {
        List<JSONObject> list = groups.getOrDefault(c.param(0), new ArrayList<>());
        if ("tree".equals(c.q("type"))) return Reply.json(Json.obj("tree", children(list, 0)));
        return Reply.json(Json.obj("list", list));
    }

    private JSONArray children(List<JSONObject> list, int parent) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : list) {
            if (c.getInt("parent") != parent) continue;
            JSONObject n = Json.pick(c, "category_id", "name", "parent", "order");
            n.put("children", children(list, c.getInt("category_id")));
            a.put(n);
        }
        return a;
    }

    /** The category and every category below it, in a group. */
    List<Integer> withDescendants(String group, int id) {
        List<Integer> out = new ArrayList<>();
        out.add(id);
        List<JSONObject> list = groups.getOrDefault(group, new ArrayList<>());
        for (int i = 0; i < out.size(); i++) {
            for (JSONObject c : list) {
                if (c.optInt("parent") == out.get(i) && !out.contains(c.optInt("category_id"))) out.add(c.optInt("category_id"));
            }
        }
        return out;
    }
}
