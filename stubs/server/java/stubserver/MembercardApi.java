// Stands in for the Appbox member card API (membercard.{domain}): tokens, login against seed members, card, menu, barcode images.
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Seed membercard.json:
 * {"members": [{"login_id", "password", "code", "rank", "next_stage", "next_stage_point", "point", "expire" (seed
 *               time or null), "expire_point", "info"?: {..}}],
 *  "menus": [{"order", "name", "url"}],
 *  "tokens"?: {token: login_id} (tokens already logged in, as if the member had logged in before)}
 * A token (POST /token) is bound to a member by a login (POST /_authenticate, JSON from the app or the form of
 * the login page); card and barcode need a bound token in ABX-Application-Token, else 401.
 */
final class MembercardApi {
    private final Data d;
    private final List<JSONObject> members;
    private final List<JSONObject> menus;
    /** token -> login_id of its member, "" while not logged in. */
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    MembercardApi(Data d) throws Exception {
        this.d = d;
        JSONObject seed = d.seed("membercard");
        members = Json.objects(seed.optJSONArray("members"));
        menus = Json.objects(seed.optJSONArray("menus"));
        menus.sort(Comparator.comparingInt(m -> m.optInt("order")));
        JSONObject seeded = seed.optJSONObject("tokens");
        if (seeded != null) {
            for (Iterator<String> k = seeded.keys(); k.hasNext(); ) {
                String t = k.next();
                tokens.put(t, seeded.getString(t));
            }
        }
        String m = "membercard";
        d.router.add(m, "POST", "/capi/v1/token", this::token);
        d.router.add(m, "GET", "/capi/v1/_authenticate", this::loginPage);
        d.router.add(m, "POST", "/capi/v1/_authenticate", this::authenticate);
        d.router.add(m, "POST", "/capi/v1/membercard", this::card);
        d.router.add(m, "GET", "/capi/v1/menu", this::menu);
        d.router.add(m, "GET", "/capi/v1/membercard/code", this::code);
    }

    /** POST /capi/v1/token -> {"token"}: a new token, not yet logged in. */
    private Reply token(Call c) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        tokens.put(t.toString(), "");
        return Reply.json(Json.obj("token", t.toString()));
    }

    private JSONObject member(String loginId, String password) {
        for (JSONObject m : members) {
            if (m.optString("login_id").equals(loginId) && m.optString("password").equals(password)) return m;
        }
        return null;
    }

    /** The member whose login the token carries, or null. */
    private JSONObject memberOf(String token) {
        String loginId = token == null ? null : tokens.get(token);
        if (loginId == null || loginId.isEmpty()) return null;
        for (JSONObject m : members) if (m.optString("login_id").equals(loginId)) return m;
        return null;
    }

    /** GET /capi/v1/_authenticate (headers ABX-Application-Token...) -> the login page, a form posting back here. */
    private Reply loginPage(Call c) {
        String token = c.token();
        if (token == null || !tokens.containsKey(token)) {
            return Reply.html(401, "<!DOCTYPE html><html><body><p>ログインの有効期限が切れました</p>"
                    + "<a href=\"appbox://member/login/failed\">戻る</a></body></html>");
        }
        return Reply.html(200, "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>会員ログイン</title></head><body>"
                + "<form method=\"post\" action=\"/capi/v1/_authenticate\">"
                + "<input type=\"hidden\" name=\"token\" value=\"" + Images.escape(token) + "\">"
                + "<label>会員ID <input type=\"text\" name=\"login_id\"></label>"
                + "<label>パスワード <input type=\"password\" name=\"password\"></label>"
                + "<button type=\"submit\">ログイン</button></form></body></html>");
    }

    /**
     * POST /capi/v1/_authenticate: from the app, a JSON body {"login_id", "password"} with the token header -> 201, or a
     * 400 error; from the login page's form (token, login_id, password) -> a redirect to appbox://member/login/success
     * or /failed.
     */
    private Reply authenticate(Call c) throws JSONException {
        String type = c.header("Content-Type");
        boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
        String token;
        String loginId;
        String password;
        if (form) {
            Map<String, List<String>> f = c.form();
            token = first(f, "token");
            loginId = first(f, "login_id");
            password = first(f, "password");
        } else {
            JSONObject body = c.json();
            token = c.token();
            loginId = body.optString("login_id", c.q("login_id"));
            password = body.optString("password", c.q("password"));
        }
        JSONObject m = token != null && tokens.containsKey(token) ? member(loginId, password) : null;
        d.records.add("logins", Json.obj("login_id", loginId, "success", m != null, "form", form));
        if (m != null) tokens.put(token, m.optString("login_id"));
        if (form) return Reply.redirect(m != null ? "appbox://member/login/success" : "appbox://member/login/failed");
        if (m == null) return Reply.error(400, "E40010", "Login Failed", "会員IDまたはパスワードが正しくありません");
        return Reply.json(201, new JSONObject());
    }

    private static String first(Map<String, List<String>> f, String key) {
        List<String> v = f.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /** POST /capi/v1/membercard {..} (token) -> the logged-in member's card; 401 without a login. */
    private Reply card(Call c) throws JSONException {
        JSONObject m = memberOf(c.token());
        if (m == null) return Reply.error(401, "E401", "Unauthorized", "ログインしてください");
        Object expire = m.opt("expire");
        return Reply.json(Json.obj("code", m.getString("code"), "rank", m.getString("rank"),
                "next_stage", m.isNull("next_stage") ? null : m.getString("next_stage"),
                "next_stage_point", m.optInt("next_stage_point"), "point", m.optInt("point"),
                "expire", expire == null || expire == JSONObject.NULL ? null : Times.iso(Times.seconds(expire, 0)),
                "expire_point", m.optInt("expire_point"),
                "info", m.optJSONObject("info") == null ? new JSONObject() : m.getJSONObject("info")));
    }

    /** GET /capi/v1/menu -> {"menus"} by order. */
    private Reply menu(Call c) {
        return Reply.json(Json.obj("menus", menus));
    }

    /**
     * GET /capi/v1/membercard/code?type=qr|code128|codabar&width=&height=&code=&format=png|jpg (token) -> the member's
     * code drawn as that barcode (ZXing); 401 without a login, 400 for another member's code.
     */
    private Reply code(Call c) throws IOException {
        JSONObject m = memberOf(c.token());
        if (m == null) return Reply.error(401, "E401", "Unauthorized", "ログインしてください");
        String code = c.q("code");
        if (code == null || !code.equals(m.optString("code"))) {
            return Reply.error(400, "E40011", "Bad Request", "会員コードが一致しません");
        }
        String type = c.q("type") == null ? "qr" : c.q("type");
        BarcodeFormat format;
        switch (type) {
            case "qr": format = BarcodeFormat.QR_CODE; break;
            case "code128": format = BarcodeFormat.CODE_128; break;
            case "codabar": format = BarcodeFormat.CODABAR; break;
            default: return Reply.error(400, "E40012", "Bad Request", "unknown type " + type);
        }
        boolean qr = format == BarcodeFormat.QR_CODE;
        int w = c.qInt("width", 0) > 0 ? c.qInt("width", 0) : (qr ? 300 : 600);
        int h = c.qInt("height", 0) > 0 ? c.qInt("height", 0) : (qr ? 300 : 200);
        BitMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.MARGIN, qr ? 1 : 10);
            matrix = new MultiFormatWriter().encode(code, format, w, h, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return Reply.error(400, "E40013", "Bad Request", String.valueOf(e.getMessage()));
        }
        BufferedImage img = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) img.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
        }
        d.records.add("barcodes", Json.obj("type", type, "code", code, "width", matrix.getWidth(), "height", matrix.getHeight()));
        return Images.encode(img, c.q("format") == null ? "png" : c.q("format"));
    }

    JSONObject state() throws JSONException {
        JSONObject t = new JSONObject();
        for (Map.Entry<String, String> e : tokens.entrySet()) t.put(e.getKey(), e.getValue());
        return Json.obj("tokens", t);
    }
}
