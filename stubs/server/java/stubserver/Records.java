// Stands in for the Appbox API servers' logs: what the app sent (events, locations, operation logs, settings...).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Records {
    private final Map<String, List<String>> byKind = new LinkedHashMap<>();

    void add(String kind, JSONObject record) {
        byKind.computeIfAbsent(kind, k -> new ArrayList<>()).add(record.toString());
    }

    List<String> list(String kind) {
        List<String> l = byKind.get(kind);
        return l == null ? new ArrayList<>() : l;
    }

    JSONObject state() throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, List<String>> e : byKind.entrySet()) {
            JSONArray a = new JSONArray();
            for (String s : e.getValue()) a.put(new JSONObject(s));
            o.put(e.getKey(), a);
        }
        return o;
    }
}
