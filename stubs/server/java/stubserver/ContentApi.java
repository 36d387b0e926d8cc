// Stands in for the Appbox content (news) API (content.{domain}): article lists (category, words, ids, paging) and details.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Seed content.json: {"contents": [{"id", "title", "headline", "body", "is_html_enabled", "image_url",
 * "thumbnail_image_url", "publish_from" (seed time), "category_ids": [..], "is_new_label_displayed"?}]}.
 * Only published articles (publish_from not in the future) are served, newest first; "is_new_label_displayed"
 * defaults to "published within the last 7 days".
 */
final class ContentApi {
    private final Data d;
    private final List<JSONObject> contents;

    ContentApi(Data d) throws Exception {
        this.d = d;
        contents = Json.objects(d.seed("content").optJSONArray("contents"));
        contents.sort((a, b) -> Long.compare(Times.seconds(b.opt("publish_from"), 0), Times.seconds(a.opt("publish_from"), 0)));
        d.router.add("content", "GET", "/capi/v1/contents", this::list);
        d.router.add("content", "GET", "/capi/v1/contents/(\\d+)", this::detail);
    }

    private boolean published(JSONObject a) {
        return Times.seconds(a.opt("publish_from"), 0) <= Times.now();
    }

    private JSONObject find(int id) {
        for (JSONObject a : contents) if (a.optInt("id") == id && published(a)) return a;
        return null;
    }

    private boolean isNew(JSONObject a) {
        if (a.has("is_new_label_displayed")) return a.optBoolean("is_new_label_displayed");
        return Times.now() - Times.seconds(a.opt("publish_from"), 0) < 7 * 86400;
    }

    /**
     * GET /capi/v1/contents?ids=..: those articles in the asked order; else ?category_ids=..&words=..&offset=&limit=:
     * articles in any asked category (or below it) holding every word in title, headline or body, one page.
     */
    private Reply list(Call c) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        int offset = c.qInt("offset", 0);
        int limit = c.qInt("limit", 0);
        if (!c.qs("ids").isEmpty()) {
            for (int id : Json.ints(c.qs("ids"))) {
                JSONObject a = find(id);
                if (a != null) found.add(a);
            }
        } else {
            List<Integer> cats = new ArrayList<>();
            for (int id : Json.ints(c.qs("category_ids"))) cats.addAll(d.category.withDescendants("news", id));
            for (JSONObject a : contents) {
                if (!published(a)) continue;
                if (!cats.isEmpty() && !CatalogApi.intersects(cats, Json.ints(a.optJSONArray("category_ids")))) continue;
                boolean all = true;
                for (String w : c.qs("words")) {
                    if (w.isEmpty()) continue;
                    all &= Json.contains(a.optString("title"), w) || Json.contains(a.optString("headline"), w)
                            || Json.contains(a.optString("body"), w);
                }
                if (all) found.add(a);
            }
            found = Json.page(found, offset, limit);
        }
        JSONArray out = new JSONArray();
        for (JSONObject a : found) {
            JSONObject o = Json.pick(a, "id", "title", "headline", "thumbnail_image_url");
            o.put("is_new_label_displayed", isNew(a));
            out.put(o);
        }
        return Reply.json(Json.obj("offset", offset, "limit", limit, "contents", out));
    }

    /** GET /capi/v1/contents/{id} -> the article. */
    private Reply detail(Call c) throws JSONException {
        JSONObject a = find(Integer.parseInt(c.param(0)));
        if (a == null) return Reply.error(404, "E404", "Not Found", "content " + c.param(0));
        JSONObject o = Json.pick(a, "id", "title", "image_url", "body", "category_ids");
        o.put("is_html_enabled", a.optBoolean("is_html_enabled"));
        o.put("publish_from", Times.iso(Times.seconds(a.opt("publish_from"), 0)));
        o.put("is_new_label_displayed", isNew(a));
        return Reply.json(o);
    }
}
