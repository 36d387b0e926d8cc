// Stands in for the Appbox API servers: a reply (status, headers, body) and the common error shape {code,title,detail}.
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {
    final int status;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Reply(int status, byte[] body, String type) {
        this.status = status;
        this.body = body;
        if (type != null) headers.put("Content-Type", type);
    }

    static Reply json(int status, Object json) {
        return new Reply(status, json.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
    }

    static Reply json(Object json) {
        return json(200, json);
    }

    /** The error body that the SDK's core turns into AppboxError: code, title and detail all non-empty. */
    static Reply error(int status, String code, String title, String detail) {
        return json(status, errorJson(code, title, detail));
    }

    static JSONObject errorJson(String code, String title, String detail) {
        try {
            return new JSONObject().put("code", code).put("title", title).put("detail", detail);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Reply notFound(Call c) {
        return error(404, "E404", "Not Found", c.method + " " + c.path);
    }

    static Reply html(int status, String html) {
        return new Reply(status, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
    }

    static Reply bytes(byte[] body, String type) {
        return new Reply(200, body, type);
    }

    static Reply redirect(String location) {
        Reply r = new Reply(302, null, null);
        r.headers.put("Location", location);
        return r;
    }

    static Reply notModified() {
        return new Reply(304, null, null);
    }

    Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
