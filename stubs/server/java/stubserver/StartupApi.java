// Stands in for the Appbox startup APIs (splash., tutorial., force-update-data.{domain}): splash, tutorial pages, app-update notice.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Seed startup.json:
 * {"splash": {"is_splash_enabled", "icon_media_url", "background_color": "#RRGGBBAA"},
 *  "tutorial": {"is_indicator_enabled", "tutorials": [{"body_type" ("image"|"text"|"url"), "body_media_url",
 *               "body_text", "body_url", "button_text", "footer_text", "is_tutorial_enabled"}]},
 *  "app_update": {"<tenant id>" or "*": {"version", "url", "message", "force_flag", "ok_label", "skip_label"}}}
 * A part left out of the seed answers 404.
 */
final class StartupApi {
    private final JSONObject seed;

    StartupApi(Data d) throws Exception {
        seed = d.seed("startup");
        d.router.add("splash", "GET", "/capi/v1/splash", this::splash);
        d.router.add("tutorial", "GET", "/capi/v1/tutorials", this::tutorials);
        d.router.add("force-update-data", "GET", "/([^/]+)/android/force-update.json", this::appUpdate);
    }

    /** GET splash./capi/v1/splash -> the splash settings. */
    private Reply splash(Call c) {
        JSONObject s = seed.optJSONObject("splash");
        return s == null ? Reply.notFound(c) : Reply.json(s);
    }

    /** GET tutorial./capi/v1/tutorials -> {"tutorials", "limit", "offset", "total", "is_indicator_enabled"}. */
    private Reply tutorials(Call c) {
        JSONObject t = seed.optJSONObject("tutorial");
        if (t == null) return Reply.notFound(c);
        JSONArray pages = t.optJSONArray("tutorials");
        if (pages == null) pages = new JSONArray();
        return Reply.json(Json.obj("tutorials", pages, "limit", pages.length(), "offset", 0, "total", pages.length(),
                "is_indicator_enabled", t.optBoolean("is_indicator_enabled", true)));
    }

    /** GET force-update-data./{tenant}/android/force-update.json -> that tenant's (or "*") update notice. */
    private Reply appUpdate(Call c) {
        JSONObject all = seed.optJSONObject("app_update");
        JSONObject u = all == null ? null : all.optJSONObject(c.param(0));
        if (u == null && all != null) u = all.optJSONObject("*");
        return u == null ? Reply.notFound(c) : Reply.json(u);
    }
}
