// Stands in for the Appbox API servers: one request as a handler sees it (sub-domain, method, path, query, headers, body).
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Call {
    final String sub;
    final String method;
    final String path;
    final Map<String, List<String>> query;
    /** Header names in lower case. */
    final Map<String, String> headers;
    final String body;
    /** The groups of the route's path pattern. */
    String[] params = new String[0];

    Call(String sub, String method, String path, Map<String, List<String>> query, Map<String, String> headers, String body) {
        this.sub = sub;
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
    }

    String param(int i) {
        return params[i];
    }

    /** First value of a query parameter, or null. */
    String q(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** Every value of a repeated query parameter. */
    List<String> qs(String name) {
        List<String> v = query.get(name);
        return v == null ? Collections.emptyList() : v;
    }

    int qInt(String name, int def) {
        String v = q(name);
        if (v == null || v.isEmpty()) return def;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    Double qDouble(String name) {
        String v = q(name);
        if (v == null || v.isEmpty()) return null;
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** ABX-User-UID: the stored user id on users hosts, the device's temporary id on the others. */
    String userHeader() {
        return header("ABX-User-UID");
    }

    String token() {
        return header("ABX-Application-Token");
    }

    /** The body as a JSON object; an empty body is {}. */
    JSONObject json() throws JSONException {
        return body == null || body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    /** The body as form fields (application/x-www-form-urlencoded). */
    Map<String, List<String>> form() {
        return StubServer.parseQuery(body);
    }
}
