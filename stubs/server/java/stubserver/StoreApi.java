// Stands in for the Appbox store API (store.{domain}, instore.{domain}): prefectures, cities, store search, details, in-store check.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Seed store.json:
 * {"instore_enabled"?: false (the in-store check switched off; default true), "prefectures": [{"code", "name"}], "cities": {"<prefecture code>": [{"code", "name"}]},
 *  "stores": [{"id", "name", "address", "latitude", "longitude", "prefecture_code", "city_code", "order"?,
 *              "thumbnail_image_url", "image_url", "description", "category_ids": [..],
 *              "store_items": [{"store_itemlabel_id", "label", "type", "value"}],
 *              "instore"?: {"radius" (metres, default 100), "is_enabled"?, "is_use_dialog", "display_type"
 *                           ("screen"|"url"|"none"), "screen_code", "url"}}]}
 * search_radius is in metres; a search by position lists the stores within it, nearest first.
 */
final class StoreApi {
    private final Data d;
    private final JSONObject seed;
    private final List<JSONObject> stores;

    StoreApi(Data d) throws Exception {
        this.d = d;
        seed = d.seed("store");
        stores = Json.objects(seed.optJSONArray("stores"));
        stores.sort(Comparator.comparingInt((JSONObject s) -> s.optInt("order")).thenComparingInt(s -> s.optInt("id")));
        d.router.add("store", "GET", "/capi/v1/prefectures", this::prefectures);
        d.router.add("store", "GET", "/capi/v1/cities/([^/]+)", this::cities);
        d.router.add("store", "GET", "/capi/v1/stores", this::list);
        d.router.add("store", "GET", "/capi/v1/stores/(\\d+)", this::detail);
        d.router.add("instore", "GET", "/capi/v1/instore/check", this::instore);
    }

    /** GET /capi/v1/prefectures -> {"prefectures"}. */
    private Reply prefectures(Call c) {
        JSONArray a = seed.optJSONArray("prefectures");
        return Reply.json(Json.obj("prefectures", a == null ? new JSONArray() : a));
    }

    /** GET /capi/v1/cities/{prefecture} -> {"cities"} of that prefecture. */
    private Reply cities(Call c) {
        JSONObject all = seed.optJSONObject("cities");
        JSONArray a = all == null ? null : all.optJSONArray(c.param(0));
        return Reply.json(Json.obj("cities", a == null ? new JSONArray() : a));
    }

    private JSONObject find(int id) {
        for (JSONObject s : stores) if (s.optInt("id") == id) return s;
        return null;
    }

    /** Metres between two points (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /**
     * GET /capi/v1/stores?ids=..: those stores (favorites list). Else the stores matching every given filter
     * (category_id any of, search_word in name or address, prefecture_code, city_code, address in address,
     * latitude+longitude+search_radius), one page (offset, limit).
     */
    private Reply list(Call c) throws JSONException {
        if (!c.qs("ids").isEmpty()) {
            JSONArray out = new JSONArray();
            for (int id : Json.ints(c.qs("ids"))) {
                JSONObject s = find(id);
                if (s != null) out.put(Json.obj("id", s.optInt("id"), "name", s.optString("name"),
                        "address", s.optString("address"), "thumbnail_image_url", Json.str(s, "thumbnail_image_url")));
            }
            return Reply.json(Json.obj("offset", 0, "limit", out.length(), "stores", out));
        }
        List<Integer> cats = new ArrayList<>();
        for (int id : Json.ints(c.qs("category_id"))) cats.addAll(d.category.withDescendants("store", id));
        String word = c.q("search_word");
        String pref = c.q("prefecture_code");
        String city = c.q("city_code");
        String address = c.q("address");
        Double lat = c.qDouble("latitude");
        Double lon = c.qDouble("longitude");
        Double radius = c.qDouble("search_radius");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject s : stores) {
            if (!cats.isEmpty() && !CatalogApi.intersects(cats, Json.ints(s.optJSONArray("category_ids")))) continue;
            if (word != null && !word.isEmpty() && !Json.contains(s.optString("name"), word) && !Json.contains(s.optString("address"), word)) continue;
            if (pref != null && !pref.isEmpty() && !pref.equals(s.optString("prefecture_code"))) continue;
            if (city != null && !city.isEmpty() && !city.equals(s.optString("city_code"))) continue;
            if (address != null && !address.isEmpty() && !Json.contains(s.optString("address"), address)) continue;
            if (lat != null && lon != null && radius != null
                    && distance(lat, lon, s.optDouble("latitude"), s.optDouble("longitude")) > radius) continue;
            found.add(s);
        }
        if (lat != null && lon != null) {
            found.sort(Comparator.comparingDouble(s -> distance(lat, lon, s.optDouble("latitude"), s.optDouble("longitude"))));
        }
        int offset = c.qInt("offset", 0);
        int limit = c.qInt("limit", 0);
        JSONArray out = new JSONArray();
        for (JSONObject s : Json.page(found, offset, limit)) {
            out.put(Json.pick(s, "id", "name", "address", "latitude", "longitude", "thumbnail_image_url"));
        }
        return Reply.json(Json.obj("offset", offset, "limit", limit, "stores", out));
    }

    /** GET /capi/v1/stores/{id} -> the store's detail. */
    private Reply detail(Call c) throws JSONException {
        JSONObject s = find(Integer.parseInt(c.param(0)));
        if (s == null) return Reply.error(404, "E404", "Not Found", "store " + c.param(0));
        return Reply.json(Json.pick(s, "id", "name", "address", "description", "image_url", "latitude", "longitude",
                "category_ids", "store_items"));
    }

    /**
     * GET instore./capi/v1/instore/check?latitude=&longitude= -> the nearest store whose in-store radius holds the
     * position: {"is_enabled", "is_instore": true, "is_use_dialog", "display_type", "screen_code", "url", "store_id"};
     * else is_instore false and display_type "none".
     */
    private Reply instore(Call c) throws JSONException {
        Double lat = c.qDouble("latitude");
        Double lon = c.qDouble("longitude");
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        if (lat != null && lon != null) {
            for (JSONObject s : stores) {
                JSONObject in = s.optJSONObject("instore");
                if (in == null) continue;
                double dist = distance(lat, lon, s.optDouble("latitude"), s.optDouble("longitude"));
                if (dist <= in.optDouble("radius", 100) && dist < bestDistance) {
                    best = s;
                    bestDistance = dist;
                }
            }
        }
        d.records.add("instore_checks", Json.obj("latitude", lat, "longitude", lon, "store_id", best == null ? null : best.optInt("id")));
        if (best == null) {
            return Reply.json(Json.obj("is_enabled", seed.optBoolean("instore_enabled", true), "is_instore", false, "is_use_dialog", false,
                    "display_type", "none", "screen_code", null, "url", null, "store_id", null));
        }
        JSONObject in = best.getJSONObject("instore");
        return Reply.json(Json.obj("is_enabled", in.optBoolean("is_enabled", seed.optBoolean("instore_enabled", true)), "is_instore", true,
                "is_use_dialog", in.optBoolean("is_use_dialog", true), "display_type", in.optString("display_type", "screen"),
                "screen_code", in.isNull("screen_code") ? null : in.getString("screen_code"),
                "url", in.isNull("url") ? null : in.getString("url"), "store_id", best.optInt("id")));
    }
}
