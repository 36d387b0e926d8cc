// Stands in for the Appbox marketing APIs (events., gpskeeper., event-action., static.{domain}): event logs, locations, conditions, triggers, whitelist.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Seed marketing.json:
 * {"location_interval": seconds (default 900),
 *  "conditions": [{"condition_id", "max_total_count" (-1 = no limit), "max_total_count_per_day", "category", "target",
 *                  "is_active", "trigger": {"event_name": [..], "period": [{"start", "end"} (seed times)]},
 *                  "action"?: {"action_type", "message_id", "script" (HTML)}}],
 *  "triggers": [{"info_id", "interval" (seconds before a retry, default 3600), "watch": [{"type": "WiFi", "essid",
 *                "bssid", "rssi"} | {"type": "iBeacon", "uuid", "major", "minor", "rssi"}], "message": {message as in
 *                users.json}}],
 *  "whitelist": [{"type" ("ESSID"|"BSSID"|"iBeacon"), "name", "rssi", "rssi_out"}]}
 * The static lists carry Last-Modified (the load time) and answer 304 to an If-Modified-Since not older.
 */
final class MarketingApi {
    private final Data d;
    private final int locationInterval;
    private final List<JSONObject> conditions;
    private final List<JSONObject> triggers;
    private final JSONArray whitelist;
    /** user -> condition id -> epoch seconds of each delivery. */
    private final Map<String, Map<Long, List<Long>>> deliveries = new LinkedHashMap<>();
    private int nextDelivery = 1;

    MarketingApi(Data d) throws Exception {
        this.d = d;
        JSONObject seed = d.seed("marketing");
        locationInterval = seed.optInt("location_interval", 900);
        conditions = Json.objects(seed.optJSONArray("conditions"));
        triggers = Json.objects(seed.optJSONArray("triggers"));
        whitelist = seed.optJSONArray("whitelist") == null ? new JSONArray() : seed.getJSONArray("whitelist");
        d.router.add("events", "POST", "/api/v1/log/android/([^/]+)/([^/]+)/?", this::eventLog);
        d.router.add("gpskeeper", "POST", "/api/v1/location/android/([^/]+)/([^/]+)/?", this::location);
        d.router.add("event-action", "GET", "/v1/condition/android/([^/]+)", this::conditions);
        d.router.add("event-action", "POST", "/v1/condition/android/([^/]+)/([^/]+)/_matched", this::matched);
        d.router.add("static", "GET", "/api/v1/trigger/android/([^/]+)\\.json", this::triggerList);
        d.router.add("static", "GET", "/api/v1/event/whitelist/android/([^/]+)\\.json", this::whitelist);
    }

    JSONObject triggerInfo(long infoId) {
        for (JSONObject t : triggers) if (t.optLong("info_id") == infoId) return t;
        return null;
    }

    /**
     * POST events./api/v1/log/android/{appId}/{userId}/?trigger= {"timestamp", "events": [{"name", "timestamp", "value"}], "sessions"}
     * -> {}: one "events" record per event, one "event_logs" record per batch.
     */
    private Reply eventLog(Call c) throws JSONException {
        JSONObject body = c.json();
        for (JSONObject e : Json.objects(body.optJSONArray("events"))) {
            JSONObject rec = Json.copy(e);
            rec.put("user", c.param(1));
            rec.put("trigger", c.q("trigger"));
            d.records.add("events", rec);
        }
        d.records.add("event_logs", Json.obj("user", c.param(1), "trigger", c.q("trigger"), "count", Json.objects(body.optJSONArray("events")).size()));
        return Reply.json(new JSONObject());
    }

    /** POST gpskeeper./api/v1/location/android/{appId}/{userId}/ {"latitude", "longitude", "provider", "accuracy"} -> {"interval"}. */
    private Reply location(Call c) throws JSONException {
        JSONObject rec = c.json();
        rec.put("user", c.param(1));
        d.records.add("locations", rec);
        return Reply.json(Json.obj("interval", locationInterval));
    }

    private Reply notModified(Call c) {
        String since = c.header("If-Modified-Since");
        if (since == null) return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            return f.parse(since).getTime() >= d.loadedAt ? Reply.notModified() : null;
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    private Reply withLastModified(Object json) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return Reply.json(json).header("Last-Modified", f.format(new Date(d.loadedAt)));
    }

    /** GET event-action./v1/condition/android/{appId} -> {"conditions"} (periods as yyyy-MM-dd'T'HH:mm:ssZ). */
    private Reply conditions(Call c) throws JSONException {
        Reply nm = notModified(c);
        if (nm != null) return nm;
        JSONArray out = new JSONArray();
        for (JSONObject cond : conditions) {
            JSONObject o = Json.pick(cond, "condition_id", "max_total_count", "max_total_count_per_day", "category", "target");
            o.put("is_active", cond.optBoolean("is_active", true));
            JSONObject trig = cond.optJSONObject("trigger") == null ? new JSONObject() : cond.getJSONObject("trigger");
            JSONArray periods = new JSONArray();
            for (JSONObject p : Json.objects(trig.optJSONArray("period"))) {
                periods.put(Json.obj("start", Times.isoZone(Times.seconds(p.opt("start"), 0)),
                        "end", Times.isoZone(Times.seconds(p.opt("end"), 7983845999L))));
            }
            o.put("trigger", Json.obj("event_name", trig.optJSONArray("event_name") == null ? new JSONArray() : trig.getJSONArray("event_name"),
                    "period", periods));
            out.put(o);
        }
        return withLastModified(Json.obj("conditions", out));
    }

    /**
     * POST event-action./v1/condition/android/{appId}/{userId}/_matched {"condition_id": [..], "appbox_id", "appli_uid"}
     * -> the first asked condition that is active, in its period, has an action and is under its limits for this user:
     * {"action_type", "condition_id", "content": {"delivery_id", "message_id", "script"}}; else {"action_type": "ignore"}.
     */
    private Reply matched(Call c) throws JSONException {
        String user = c.param(1);
        JSONObject body = c.json();
        long now = Times.now();
        JSONArray ids = body.optJSONArray("condition_id");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            long id = ids.getLong(i);
            JSONObject cond = null;
            for (JSONObject x : conditions) if (x.optLong("condition_id") == id) cond = x;
            if (cond == null || !cond.optBoolean("is_active", true) || cond.optJSONObject("action") == null) continue;
            if (!inPeriod(cond, now)) continue;
            List<Long> times = deliveries.computeIfAbsent(user, k -> new LinkedHashMap<>()).computeIfAbsent(id, k -> new java.util.ArrayList<>());
            int max = cond.optInt("max_total_count", -1);
            int maxDay = cond.optInt("max_total_count_per_day", -1);
            long today = 0;
            String day = Times.format("yyyyMMdd", now);
            for (long t : times) if (Times.format("yyyyMMdd", t).equals(day)) today++;
            if ((max >= 0 && times.size() >= max) || (maxDay >= 0 && today >= maxDay)) continue;
            times.add(now);
            JSONObject action = cond.getJSONObject("action");
            String delivery = String.valueOf(nextDelivery++);
            d.records.add("condition_matches", Json.obj("user", user, "condition_id", id, "delivery_id", delivery));
            return Reply.json(Json.obj("action_type", action.optString("action_type", "show"), "condition_id", String.valueOf(id),
                    "content", Json.obj("delivery_id", delivery, "message_id", action.optString("message_id"),
                            "script", action.optString("script"))));
        }
        d.records.add("condition_matches", Json.obj("user", user, "condition_id", ids, "delivery_id", null));
        return Reply.json(Json.obj("action_type", "ignore"));
    }

    private static boolean inPeriod(JSONObject cond, long now) throws JSONException {
        JSONObject trig = cond.optJSONObject("trigger");
        List<JSONObject> periods = Json.objects(trig == null ? null : trig.optJSONArray("period"));
        if (periods.isEmpty()) return true;
        for (JSONObject p : periods) {
            if (Times.seconds(p.opt("start"), 0) <= now && now <= Times.seconds(p.opt("end"), 7983845999L)) return true;
        }
        return false;
    }

    private static String hash(String text) throws Exception {
        StringBuilder h = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02x", b));
        return h.toString();
    }

    /** GET static./api/v1/trigger/android/{appId}.json -> {"hash", "infos": [{"info_id", "watch"}]}. */
    private Reply triggerList(Call c) throws Exception {
        Reply nm = notModified(c);
        if (nm != null) return nm;
        JSONArray infos = new JSONArray();
        for (JSONObject t : triggers) infos.put(Json.obj("info_id", t.getLong("info_id"), "watch", t.optJSONArray("watch") == null ? new JSONArray() : t.getJSONArray("watch")));
        return withLastModified(Json.obj("hash", hash(infos.toString()), "infos", infos));
    }

    /** GET static./api/v1/event/whitelist/android/{appId}.json -> {"hash", "whitelist"}. */
    private Reply whitelist(Call c) throws Exception {
        Reply nm = notModified(c);
        if (nm != null) return nm;
        return withLastModified(Json.obj("hash", hash(whitelist.toString()), "whitelist", whitelist));
    }

    JSONObject state() throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, Map<Long, List<Long>>> u : deliveries.entrySet()) {
            JSONObject byCond = new JSONObject();
            for (Map.Entry<Long, List<Long>> e : u.getValue().entrySet()) byCond.put(String.valueOf(e.getKey()), e.getValue().size());
            o.put(u.getKey(), byCond);
        }
        return Json.obj("deliveries", o);
    }
}
