// Stands in for the Appbox users API (users.{domain}): user ids, settings and segments, messages, trigger results.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed users.json:
 * {"segments": [{"key_id", "key_name", "is_visible", "is_multiple", "values": [{"value_id", "value_name", "is_default"}]}],
 *  "messages": [{"id", "type", "test", "title", "content-type", "content", "url", "category", "pattern_id",
 *                "time" (seed time), "users"?: [user ids], "segment"?: {"key_id", "value_id"}}],
 *  "users": [{"user_uid", "temp_id", "registered", "segments": {"<key_id>": ["<value_id>"]}}]}
 * A message goes to the users it names, else to the users holding its segment value, else to everyone, once its
 * time has come.
 */
final class UsersApi {
    private final Data d;
    private final List<JSONObject> segments;
    private final List<JSONObject> messages;
    /** user_uid -> user record. */
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** user_uid -> messages delivered to that user alone (trigger results). */
    private final Map<String, List<JSONObject>> delivered = new LinkedHashMap<>();
    private int nextId = 1;

    UsersApi(Data d) throws Exception {
        this.d = d;
        JSONObject seed = d.seed("users");
        segments = Json.objects(seed.optJSONArray("segments"));
        messages = Json.objects(seed.optJSONArray("messages"));
        for (JSONObject u : Json.objects(seed.optJSONArray("users"))) {
            users.put(u.getString("user_uid"), Json.copy(u));
        }
        String u = "users";
        d.router.add(u, "POST", "/api/v1/users/android/([^/]+)/([^/]+)/_preregister", this::preregister);
        d.router.add(u, "POST", "/api/v1/users/android/([^/]+)/([^/]+)/_register", this::register);
        d.router.add(u, "GET", "/api/v1/timestamp/android/([^/]+)/([^/]+)", this::timestamp);
        d.router.add(u, "GET", "/api/v1/users/android/([^/]+)", this::userInfo);
        d.router.add(u, "PATCH", "/api/v1/users/android/([^/]+)", this::update);
        d.router.add(u, "GET", "/api/v1/messages/android/([^/]+)/?", this::messages);
        d.router.add(u, "POST", "/api/v1/trigger/android/([^/]+)/([^/]+)/?", this::triggerResult);
    }

    /**
     * POST .../users/android/{endpoint}/{tempId}/_preregister {"id_created"} -> {"user_uid"}: one id per temporary id;
     * the user keeps the tenant (ABX-Tenant-UID) and the device (User-Agent) it came from.
     */
    private Reply preregister(Call c) throws JSONException {
        String endpoint = c.param(0);
        String tempId = c.param(1);
        for (JSONObject u : users.values()) {
            if (tempId.equals(u.optString("temp_id"))) return Reply.json(Json.obj("user_uid", u.getString("user_uid")));
        }
        String uid;
        do {
            uid = String.format("abx%08d", nextId++);
        } while (users.containsKey(uid));
        JSONObject body = c.json();
        users.put(uid, Json.obj("user_uid", uid, "temp_id", tempId, "endpoint", endpoint,
                "id_created", body.has("id_created") ? body.get("id_created") : null, "registered", false,
                "segments", new JSONObject(), "tenant", c.header("ABX-Tenant-UID"), "user_agent", c.header("User-Agent")));
        return Reply.json(Json.obj("user_uid", uid));
    }

    /** POST .../users/android/{endpoint}/{userUid}/_register -> {"latest_wakeup_time"}; the id must be pre-registered. */
    private Reply register(Call c) throws JSONException {
        JSONObject u = users.get(c.param(1));
        if (u == null) return Reply.error(404, "E404", "Not Found", "user " + c.param(1) + " is not pre-registered");
        String wakeup = String.valueOf(Times.now());
        u.put("registered", true);
        u.put("latest_wakeup_time", wakeup);
        return Reply.json(Json.obj("latest_wakeup_time", wakeup));
    }

    /** GET .../timestamp/android/{appId}/{userUid} -> {"time"}: the server's time, kept as the user's wake-up time. */
    private Reply timestamp(Call c) throws JSONException {
        String time = String.valueOf(Times.now());
        JSONObject u = users.get(c.param(1));
        if (u != null) u.put("latest_wakeup_time", time);
        return Reply.json(Json.obj("time", time));
    }

    /** GET .../users/android/{userUid} -> {"segmentlist": one row per segment value, is_set from the user's choice or the default}. */
    private Reply userInfo(Call c) throws JSONException {
        JSONObject u = users.get(c.param(0));
        if (u == null) return Reply.error(404, "E404", "Not Found", "unknown user " + c.param(0));
        JSONObject chosen = u.optJSONObject("segments");
        JSONArray rows = new JSONArray();
        for (JSONObject key : segments) {
            String keyId = String.valueOf(key.getInt("key_id"));
            List<String> set = chosen != null && chosen.has(keyId) ? Json.strings(chosen.getJSONArray(keyId)) : null;
            for (JSONObject value : Json.objects(key.optJSONArray("values"))) {
                boolean isDefault = value.optBoolean("is_default");
                boolean isSet = set == null ? isDefault : set.contains(String.valueOf(value.getInt("value_id")));
                rows.put(Json.obj("key_id", key.getInt("key_id"), "key_name", key.getString("key_name"),
                        "value_id", value.getInt("value_id"), "value_name", value.getString("value_name"),
                        "is_visible", key.optBoolean("is_visible", true), "is_multiple", key.optBoolean("is_multiple"),
                        "is_set", isSet, "is_default", isDefault));
            }
        }
        return Reply.json(Json.obj("segmentlist", rows));
    }

    /** PATCH .../users/android/{userUid} {token?, push_enabled?, ..., segmentlist?, latest_wakeup_time} -> {}. */
    private Reply update(Call c) throws JSONException {
        String uid = c.param(0);
        JSONObject u = users.get(uid);
        if (u == null) {
            u = Json.obj("user_uid", uid, "registered", false, "segments", new JSONObject());
            users.put(uid, u);
        }
        JSONObject body = c.json();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equals("segmentlist")) {
                JSONObject chosen = body.getJSONObject(k);
                for (Iterator<String> keys = chosen.keys(); keys.hasNext(); ) {
                    String keyId = keys.next();
                    u.getJSONObject("segments").put(keyId, chosen.getJSONArray(keyId));
                }
            } else {
                u.put(k, body.get(k));
            }
        }
        d.records.add("users", Json.obj("user_uid", uid, "update", body));
        return Reply.json(new JSONObject());
    }

    /** GET .../messages/android/{userUid}/?density=&trigger=[&time_from=] -> {"time", "info_list": the user's messages since time_from}. */
    private Reply messages(Call c) throws JSONException {
        String uid = c.param(0);
        long now = Times.now();
        long from = Times.seconds(c.q("time_from"), Long.MIN_VALUE);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages) {
            if (addressedTo(m, uid)) list.add(m);
        }
        List<JSONObject> own = delivered.get(uid);
        if (own != null) list.addAll(own);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : list) {
            long t = Times.seconds(m.opt("time"), now);
            if (t > now || t < from) continue;
            JSONObject info = Json.obj("id", m.get("id").toString(), "type", m.optString("type", "info"),
                    "test", m.optBoolean("test"), "title", Json.str(m, "title"),
                    "content-type", m.optString("content-type", "text/plain"), "content", Json.str(m, "content"),
                    "url", Json.str(m, "url"), "category", Json.str(m, "category"),
                    "pattern_id", m.optString("pattern_id", "0"), "time", Times.slash(t));
            out.add(info);
        }
        out.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        d.records.add("message_fetches", Json.obj("user_uid", uid, "trigger", c.q("trigger"), "density", c.q("density"),
                "time_from", c.q("time_from"), "count", out.size()));
        return Reply.json(Json.obj("time", String.valueOf(now), "info_list", out));
    }

    private boolean addressedTo(JSONObject m, String uid) throws JSONException {
        if (m.has("users")) return Json.strings(m.getJSONArray("users")).contains(uid);
        JSONObject seg = m.optJSONObject("segment");
        if (seg == null) return true;
        JSONObject u = users.get(uid);
        if (u == null) return false;
        String keyId = String.valueOf(seg.getInt("key_id"));
        String valueId = String.valueOf(seg.getInt("value_id"));
        JSONObject chosen = u.optJSONObject("segments");
        if (chosen != null && chosen.has(keyId)) return Json.strings(chosen.getJSONArray(keyId)).contains(valueId);
        for (JSONObject key : segments) {
            if (String.valueOf(key.getInt("key_id")).equals(keyId)) {
                for (JSONObject value : Json.objects(key.optJSONArray("values"))) {
                    if (String.valueOf(value.getInt("value_id")).equals(valueId)) return value.optBoolean("is_default");
                }
            }
        }
        return false;
    }

    /**
     * POST .../trigger/android/{appId}/{userUid}/ {"triggers": [{"info_id", "event"}], "timestamp"} ->
     * {"processed": [{"info_id", "status", "interval"}]}: a known info is sent once per user (its message joins the
     * user's list), after that it is do_not_retry for its interval.
     */
    private Reply triggerResult(Call c) throws JSONException {
        String uid = c.param(1);
        JSONObject body = c.json();
        JSONArray processed = new JSONArray();
        for (JSONObject t : Json.objects(body.optJSONArray("triggers"))) {
            long infoId = t.getLong("info_id");
            JSONObject info = d.marketing.triggerInfo(infoId);
            d.records.add("trigger_results", Json.obj("user_uid", uid, "info_id", infoId, "event", t.opt("event"),
                    "timestamp", body.opt("timestamp")));
            int interval = info == null ? 86400 : info.optInt("interval", 3600);
            List<JSONObject> own = delivered.computeIfAbsent(uid, k -> new ArrayList<>());
            boolean sent = false;
            for (JSONObject m : own) sent |= m.optLong("info_id", -1) == infoId;
            if (info != null && !sent) {
                JSONObject m = Json.copy(info.optJSONObject("message") == null ? new JSONObject() : info.getJSONObject("message"));
                if (!m.has("id")) m.put("id", String.valueOf(infoId));
                m.put("time", Times.now());
                m.put("info_id", infoId);
                own.add(m);
                processed.put(Json.obj("info_id", infoId, "status", "sent", "interval", interval));
            } else {
                processed.put(Json.obj("info_id", infoId, "status", "do_not_retry", "interval", interval));
            }
        }
        return Reply.json(Json.obj("processed", processed));
    }

    JSONObject state() throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, JSONObject> e : users.entrySet()) o.put(e.getKey(), e.getValue());
        return o;
    }
}
