// Stands in for the Appbox no-code tracking API (nocode-tracking.{domain}): pairing tokens, event list, operation logs.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Seed nocode.json: {"access_keys": ["<key>"], "events": [{"id", "platform", "name", "view", "view_controller",
 * "object_id", "action", "target_text", "image_url", "note", "values": [{"key", "value"}]}]}.
 * A token is made for a known access key; operation logs need a token made here (else 401).
 */
final class NocodeApi {
    private final Data d;
    private final List<String> accessKeys;
    private final List<JSONObject> events;
    private final Set<String> tokens = new LinkedHashSet<>();
    private final SecureRandom random = new SecureRandom();

    NocodeApi(Data d) throws Exception {
        this.d = d;
        JSONObject seed = d.seed("nocode");
        accessKeys = Json.strings(seed.optJSONArray("access_keys"));
        events = Json.objects(seed.optJSONArray("events"));
        d.router.add("nocode-tracking", "POST", "/capi/v1/token/generate", this::generate);
        d.router.add("nocode-tracking", "GET", "/capi/v1/events", this::events);
        d.router.add("nocode-tracking", "POST", "/capi/v1/operation_logs", this::operationLogs);
    }

    /** POST /capi/v1/token/generate {"access_key"} -> {"token"}; 400 for an unknown key. */
    private Reply generate(Call c) throws JSONException {
        String key = c.json().optString("access_key");
        if (!accessKeys.contains(key)) return Reply.error(400, "E40020", "Bad Request", "unknown access key");
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder("nct-");
        for (byte x : b) t.append(String.format("%02x", x));
        tokens.add(t.toString());
        return Reply.json(Json.obj("token", t.toString()));
    }

    /** GET /capi/v1/events?platform=android -> {"limit", "offset", "events" of that platform}. */
    private Reply events(Call c) {
        String platform = c.q("platform");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : events) {
            if (platform == null || platform.equals(e.optString("platform"))) out.add(e);
        }
        return Reply.json(Json.obj("limit", out.size(), "offset", 0, "events", out));
    }

    /** POST /capi/v1/operation_logs {"token", "timestamp", "platform", "operations": [..]} -> {}; 401 for an unknown token. */
    private Reply operationLogs(Call c) throws JSONException {
        JSONObject body = c.json();
        if (!tokens.contains(body.optString("token"))) return Reply.error(401, "E401", "Unauthorized", "unknown token");
        for (JSONObject op : Json.objects(body.optJSONArray("operations"))) {
            JSONObject rec = Json.copy(op);
            String image = op.optString("image");
            rec.remove("image");
            rec.put("image_length", image.length());
            rec.put("token", body.optString("token"));
            d.records.add("operation_logs", rec);
        }
        return Reply.json(new JSONObject());
    }

    JSONObject state() {
        return Json.obj("tokens", new JSONArray(tokens));
    }
}
