// Stands in for the Appbox API servers: small JSON helpers shared by the areas (org.json from android-all).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

final class Json {
    private Json() {
    }

    /** {k1: v1, k2: v2...}; a null value is written as JSON null. */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                Object v = kv[i + 1];
                if (v instanceof Collection) v = new JSONArray((Collection<?>) v);
                o.put((String) kv[i], v == null ? JSONObject.NULL : v);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static List<String> strings(JSONArray a) throws JSONException {
        List<String> l = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) l.add(a.get(i).toString());
        return l;
    }

    static JSONArray array(Collection<?> items) {
        return new JSONArray(items);
    }

    /** A copy holding only the given keys, each present (JSON null when the source lacks it). */
    static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, src.has(k) ? src.get(k) : JSONObject.NULL);
        return o;
    }

    static JSONObject copy(JSONObject src) throws JSONException {
        return new JSONObject(src.toString());
    }

    /** items[offset .. offset+limit) (limit <= 0: to the end). */
    static <T> List<T> page(List<T> items, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), items.size());
        int to = limit <= 0 ? items.size() : Math.min(items.size(), from + limit);
        return new ArrayList<>(items.subList(from, to));
    }

    /** The value as text, "" when absent or JSON null. */
    static String str(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.opt(key).toString();
    }

    /** Whether the text holds the word, ignoring case. */
    static boolean contains(String text, String word) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    /** Integers of a JSON array (ids), empty when absent. */
    static List<Integer> ints(JSONArray a) throws JSONException {
        List<Integer> l = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) l.add(a.getInt(i));
        return l;
    }

    static List<Integer> ints(List<String> values) {
        List<Integer> l = new ArrayList<>();
        for (String v : values) {
            try {
                l.add(Integer.parseInt(v.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return l;
    }
}
