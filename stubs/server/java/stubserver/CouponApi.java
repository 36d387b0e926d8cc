// Stands in for the Appbox coupon API (coupon.{domain}): coupon lists, details, use (code checked), distribution, per user.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Seed coupon.json:
 * {"page_size": 10,
 *  "stores": [{"uuid", "id"?, "name", "description", "latitude", "longitude",
 *              "items": {"address", "hours", "holiday", "phone", "short_name", "thumbnail"}}],
 *  "coupons": [{"uuid", "name", "short_description", "description", "priority",
 *               "visible_start_date", "visible_end_date", "usable_start_date", "usable_end_date" (seed times;
 *               7983845999 = no end), "usable_days" (days of use after distribution, 0 = none),
 *               "total_max_count", "user_max_count" (0 = no limit),
 *               "items": {"image", "thumbnail", "coupon_code", "coupon_code_list": [..], "coupon_code_visible"},
 *               "stores": ["<store uuid>"], "distribution_only"?: true (listed only once distributed to the user),
 *               "used"?: ["<seed time>"] (uses that each user made before the run)}]}
 * Paths: /capi/v1/users/{tenant}/android/{userId}/...; uses, distributions and registrations are kept per userId.
 */
final class CouponApi {
    private final Data d;
    private final int pageSize;
    private final Map<String, JSONObject> stores = new LinkedHashMap<>();
    private final List<JSONObject> coupons;
    /** userId -> coupon uuid -> epoch seconds of each use. */
    private final Map<String, Map<String, List<Long>>> uses = new LinkedHashMap<>();
    /** userId -> coupon uuid -> epoch seconds of its distribution. */
    private final Map<String, Map<String, Long>> distributed = new LinkedHashMap<>();
    private final Set<String> registered = new LinkedHashSet<>();

    CouponApi(Data d) throws Exception {
        this.d = d;
        JSONObject seed = d.seed("coupon");
        pageSize = seed.optInt("page_size", 10);
        for (JSONObject s : Json.objects(seed.optJSONArray("stores"))) stores.put(s.getString("uuid"), s);
        coupons = Json.objects(seed.optJSONArray("coupons"));
        String base = "/capi/v1/users/([^/]+)/android/([^/]+)";
        d.router.add("coupon", "GET", base + "/coupons", this::list);
        d.router.add("coupon", "GET", base + "/coupons/([^/]+)", this::detail);
        d.router.add("coupon", "POST", base + "/coupons/([^/]+)/_use", this::use);
        d.router.add("coupon", "POST", base + "/coupons/([^/]+)/_distribute", this::distribute);
        d.router.add("coupon", "POST", base + "/_register", this::registerUser);
    }

    private static JSONObject ok(Object result) {
        JSONObject o = Json.obj("status", "OK", "timestamp", Times.isoZone(Times.now()));
        if (result != null) {
            try {
                o.put("result", result);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return o;
    }

    private static Reply ng(int status, String code, String title, String detail) {
        JSONObject o = Reply.errorJson(code, title, detail);
        try {
            o.put("status", "NG").put("timestamp", Times.isoZone(Times.now()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Reply.json(status, o);
    }

    private JSONObject find(String uuid) {
        for (JSONObject c : coupons) if (c.optString("uuid").equals(uuid)) return c;
        return null;
    }

    private List<Long> usesOf(String user, String uuid) {
        return uses.computeIfAbsent(user, k -> new LinkedHashMap<>()).computeIfAbsent(uuid, k -> {
            List<Long> l = new ArrayList<>();
            JSONArray seeded = find(k) == null ? null : find(k).optJSONArray("used");
            for (int i = 0; seeded != null && i < seeded.length(); i++) l.add(Times.seconds(seeded.opt(i), 0));
            return l;
        });
    }

    private Long distributedAt(String user, String uuid) {
        Map<String, Long> m = distributed.get(user);
        return m == null ? null : m.get(uuid);
    }

    /** Shown to the user: inside its visible window and, when distribution_only, distributed to them. */
    private boolean visible(JSONObject c, String user) {
        long now = Times.now();
        if (Times.seconds(c.opt("visible_start_date"), 0) > now) return false;
        if (Times.seconds(c.opt("visible_end_date"), Long.MAX_VALUE) < now) return false;
        return !c.optBoolean("distribution_only") || distributedAt(user, c.optString("uuid")) != null;
    }

    private long usableEnd(JSONObject c, String user) {
        long end = Times.seconds(c.opt("usable_end_date"), 7983845999L);
        Long at = distributedAt(user, c.optString("uuid"));
        int days = c.optInt("usable_days");
        if (at != null && days > 0) end = Math.min(end, at + days * 86400L);
        return end;
    }

    private int totalUsed(String uuid) {
        int n = 0;
        for (Map<String, List<Long>> byCoupon : uses.values()) {
            List<Long> l = byCoupon.get(uuid);
            if (l != null) n += l.size();
        }
        return n;
    }

    /** The coupon as the SDK's parser reads it, with this user's counts. */
    private JSONObject render(JSONObject c, String user) throws JSONException {
        String uuid = c.getString("uuid");
        List<Long> mine = usesOf(user, uuid);
        JSONArray storeList = new JSONArray();
        for (String s : Json.strings(c.optJSONArray("stores"))) {
            JSONObject st = stores.get(s);
            if (st == null) continue;
            JSONObject o = Json.pick(st, "uuid", "name", "description");
            o.put("latitude", Json.str(st, "latitude"));
            o.put("longitude", Json.str(st, "longitude"));
            o.put("items", st.optJSONObject("items") == null ? new JSONObject() : st.getJSONObject("items"));
            storeList.put(o);
        }
        JSONObject items = c.optJSONObject("items");
        return Json.obj("uuid", uuid, "name", c.optString("name"), "short_description", c.optString("short_description"),
                "description", c.optString("description"), "priority", c.optInt("priority"),
                "visible_start_date", Times.seconds(c.opt("visible_start_date"), 0),
                "visible_end_date", Times.seconds(c.opt("visible_end_date"), 7983845999L),
                "usable_start_date", Times.seconds(c.opt("usable_start_date"), 0),
                "usable_end_date", usableEnd(c, user), "usable_days", c.optInt("usable_days"),
                "total_max_count", c.optInt("total_max_count"), "total_used_count", totalUsed(uuid),
                "user_max_count", c.optInt("user_max_count"), "user_used_count", mine.size(),
                "last_used_date", mine.isEmpty() ? 0 : mine.get(mine.size() - 1),
                "total_favorite_count", d.favorite.count("coupon", uuid),
                "items", items == null ? new JSONObject() : items, "stores", storeList);
    }

    /**
     * GET .../coupons?sort=priority|usable_end_date&order=asc|desc&page=N[&stores=..]: one page (page_size, from 1)
     * of the coupons shown to the user, sorted as asked; an empty page ends the list.
     * GET .../coupons?coupons=U1&coupons=U2: those coupons (favorites list).
     */
    private Reply list(Call c) throws JSONException {
        String user = c.param(1);
        List<JSONObject> found = new ArrayList<>();
        if (!c.qs("coupons").isEmpty()) {
            for (String uuid : c.qs("coupons")) {
                JSONObject cp = find(uuid);
                if (cp != null && visible(cp, user)) found.add(render(cp, user));
            }
            return Reply.json(ok(Json.obj("coupons", found)));
        }
        List<String> storeIds = c.qs("stores");
        for (JSONObject cp : coupons) {
            if (!visible(cp, user)) continue;
            if (!storeIds.isEmpty() && !atStores(cp, storeIds)) continue;
            found.add(render(cp, user));
        }
        Comparator<JSONObject> by = "usable_end_date".equals(c.q("sort"))
                ? Comparator.comparingLong(o -> o.optLong("usable_end_date"))
                : Comparator.comparingInt(o -> o.optInt("priority"));
        if ("desc".equals(c.q("order"))) by = by.reversed();
        found.sort(by.thenComparing(o -> o.optString("uuid")));
        int page = Math.max(c.qInt("page", 1), 1);
        return Reply.json(ok(Json.obj("coupons", Json.page(found, (page - 1) * pageSize, pageSize))));
    }

    private boolean atStores(JSONObject cp, List<String> storeIds) throws JSONException {
        for (String s : Json.strings(cp.optJSONArray("stores"))) {
            JSONObject st = stores.get(s);
            if (storeIds.contains(s) || (st != null && st.has("id") && storeIds.contains(st.get("id").toString()))) return true;
        }
        return false;
    }

    /** GET .../coupons/{uuid} -> {"coupon"}. */
    private Reply detail(Call c) throws JSONException {
        JSONObject cp = find(c.param(2));
        if (cp == null || !visible(cp, c.param(1))) return ng(404, "E404", "Not Found", "クーポンが見つかりません");
        return Reply.json(ok(Json.obj("coupon", render(cp, c.param(1)))));
    }

    /**
     * POST .../coupons/{uuid}/_use [{"used_coupon_code"}] -> {"coupon"} with the use counted; refused outside the usable
     * window, over the user's or the total limit, or with a code that is not the coupon's.
     */
    private Reply use(Call c) throws JSONException {
        String user = c.param(1);
        JSONObject cp = find(c.param(2));
        if (cp == null || !visible(cp, user)) return ng(404, "E404", "Not Found", "クーポンが見つかりません");
        String uuid = cp.getString("uuid");
        long now = Times.now();
        if (Times.seconds(cp.opt("usable_start_date"), 0) > now || usableEnd(cp, user) < now) {
            return ng(400, "E40001", "Not Usable", "このクーポンは利用期間外です");
        }
        int userMax = cp.optInt("user_max_count");
        if (userMax > 0 && usesOf(user, uuid).size() >= userMax) {
            return ng(400, "E40002", "Used Up", "このクーポンは利用回数の上限に達しています");
        }
        int totalMax = cp.optInt("total_max_count");
        if (totalMax > 0 && totalUsed(uuid) >= totalMax) {
            return ng(400, "E40003", "Sold Out", "このクーポンは配布枚数の上限に達しています");
        }
        JSONObject items = cp.optJSONObject("items");
        List<String> codes = new ArrayList<>();
        if (items != null) {
            if (!items.optString("coupon_code").isEmpty()) codes.add(items.optString("coupon_code"));
            codes.addAll(Json.strings(items.optJSONArray("coupon_code_list")));
        }
        String given = c.json().optString("used_coupon_code", null);
        if (!codes.isEmpty() && (given == null || !codes.contains(given))) {
            return ng(400, "E40004", "Invalid Code", "クーポンコードが正しくありません");
        }
        usesOf(user, uuid).add(now);
        d.records.add("coupon_uses", Json.obj("user", user, "uuid", uuid, "code", given, "time", now));
        return Reply.json(ok(Json.obj("coupon", render(cp, user))));
    }

    /** POST .../coupons/{uuid}/_distribute -> {"uuid"}: the coupon is the user's from now on. */
    private Reply distribute(Call c) {
        JSONObject cp = find(c.param(2));
        if (cp == null) return ng(404, "E404", "Not Found", "クーポンが見つかりません");
        String uuid = cp.optString("uuid");
        distributed.computeIfAbsent(c.param(1), k -> new LinkedHashMap<>()).putIfAbsent(uuid, Times.now());
        return Reply.json(ok(Json.obj("uuid", uuid)));
    }

    /** POST .../_register -> {status, timestamp}: the user is known to the coupon service. */
    private Reply registerUser(Call c) {
        registered.add(c.param(1));
        return Reply.json(ok(null));
    }

    JSONObject state() throws JSONException {
        JSONObject u = new JSONObject();
        for (Map.Entry<String, Map<String, List<Long>>> e : uses.entrySet()) {
            JSONObject byCoupon = new JSONObject();
            for (Map.Entry<String, List<Long>> c : e.getValue().entrySet()) byCoupon.put(c.getKey(), c.getValue().size());
            u.put(e.getKey(), byCoupon);
        }
        JSONObject dist = new JSONObject();
        for (Map.Entry<String, Map<String, Long>> e : distributed.entrySet()) dist.put(e.getKey(), new JSONArray(e.getValue().keySet()));
        return Json.obj("uses", u, "distributed", dist, "registered", new JSONArray(registered));
    }
}
