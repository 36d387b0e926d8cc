// Stands in for the Appbox free-layout API (telretor.{domain}): published layouts by screen code, A/B patterns per user.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Seed telretor.json: {"published_layouts": [{"id", "screen_code", "screen_pattern"?, "is_ab_test"?, "layout_id"?,
 * "layout_name", "layout_json": {"tabs": [{"label", "layout_kind", "blocks": [..], "html": {"url"}}]}}]}.
 * The style numbers, text colours and alignments that the SDK requires of static and carousel objects get plain
 * defaults when the seed leaves them out. When several layouts share a screen code (an A/B test), each user (ABX-User-UID) always gets the same one.
 */
final class TelretorApi {
    private final List<JSONObject> layouts = new ArrayList<>();

    private static final Object[] STATIC_DEFAULTS = {
            "corner_rounder", 0, "shadow", 0, "background_opacity", 1, "line_opacity", 1, "line_weight", 0,
            "image_rate", 1, "image_repeat", false, "image_corner_rounder", 0, "title_text_opacity", 1,
            "title_text_bold", false, "title_text_size", 16, "body_text_opacity", 1, "body_text_bold", false,
            "body_text_size", 14, "title_text_color", "#000000", "title_text_align", "left", "body_text_color", "#000000",
            "body_text_align", "left"};
    private static final Object[] CAROUSEL_DEFAULTS = {
            "title_text_opacity", 1, "title_text_bold", false, "title_text_size", 16, "title_text_background_opacity", 0,
            "title_text_color", "#000000", "title_text_align", "left"};

    TelretorApi(Data d) throws Exception {
        for (JSONObject l : Json.objects(d.seed("telretor").optJSONArray("published_layouts"))) layouts.add(complete(l));
        d.router.add("telretor", "GET", "/capi/v1/published_layouts", this::list);
        d.router.add("telretor", "GET", "/capi/v1/published_layouts/([^/]+)", this::detail);
    }

    private static JSONObject complete(JSONObject l) throws JSONException {
        l = Json.copy(l);
        if (!l.has("screen_pattern")) l.put("screen_pattern", "A");
        if (!l.has("layout_name")) l.put("layout_name", l.optString("screen_code"));
        if (!l.has("layout_id")) l.put("layout_id", l.optInt("id"));
        if (!l.has("layout_json")) l.put("layout_json", new JSONObject());
        for (JSONObject tab : Json.objects(l.getJSONObject("layout_json").optJSONArray("tabs"))) {
            if (!tab.has("layout_kind")) tab.put("layout_kind", "normal");
            for (JSONObject block : Json.objects(tab.optJSONArray("blocks"))) {
                for (JSONObject so : Json.objects(block.optJSONArray("static_objects"))) defaults(so, STATIC_DEFAULTS);
                for (JSONObject co : Json.objects(block.optJSONArray("carousel_objects"))) defaults(co, CAROUSEL_DEFAULTS);
            }
        }
        return l;
    }

    private static void defaults(JSONObject o, Object[] kv) throws JSONException {
        for (int i = 0; i < kv.length; i += 2) if (!o.has((String) kv[i])) o.put((String) kv[i], kv[i + 1]);
    }

    /** GET /capi/v1/published_layouts -> {"offset", "limit", "published_layouts": all}. */
    private Reply list(Call c) {
        return Reply.json(Json.obj("offset", 0, "limit", layouts.size(), "published_layouts", new JSONArray(layouts)));
    }

    /** GET /capi/v1/published_layouts/{screen code or id} -> the layout (this user's pattern). */
    private Reply detail(Call c) {
        String key = c.param(0);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject l : layouts) if (l.optString("screen_code").equals(key)) found.add(l);
        if (found.isEmpty()) for (JSONObject l : layouts) if (String.valueOf(l.optInt("id")).equals(key)) found.add(l);
        if (found.isEmpty()) return Reply.error(404, "E404", "Not Found", "layout " + key);
        String user = c.userHeader() == null ? "" : c.userHeader();
        return Reply.json(found.get(Math.floorMod(user.hashCode(), found.size())));
    }
}
