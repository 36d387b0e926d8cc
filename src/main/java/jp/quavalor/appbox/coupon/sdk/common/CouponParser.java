/*
 * Turns JSON text from the coupon API into model objects. parseResponse fills the envelope fields
 * shared by coupon responses, and parseCoupon builds one AppboxCoupon, with its code list and
 * store list, from a coupon JSON object. Required keys are read with get methods that throw
 * JSONException when missing. Optional ones use opt methods that fall back to empty strings, zero
 * or false, so a coupon with sparse data still parses.
 */
package jp.quavalor.appbox.coupon.sdk.common;

import java.util.ArrayList;

import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Couponモジュールの共通パーサークラス
 *
 */
public final class CouponParser {

    /**
     * JSONレスポンスの共通項目をパースし、レスポンスモデルにセットします。
     * @param jsonResult JSONレスポンス
     * @param response レスポンスモデル
     * @return パース後のresponse
     * @throws JSONException JSONパースエラー
     */
    public static AppboxCouponResponse parseResponse(String jsonResult, AppboxCouponResponse response) throws JSONException {
        // status and timestamp are mandatory and throw JSONException if absent; the other envelope
        // fields become null when missing or JSON null.
        JSONObject jObject = new JSONObject(jsonResult);
        response.status = jObject.getString("status");
        response.timestamp = jObject.getString("timestamp");
        response.code = jObject.isNull("code") ? null : jObject.getString("code");
        response.title = jObject.isNull("title") ? null : jObject.getString("title");
        response.detail = jObject.isNull("detail") ? null : jObject.getString("detail");
        response.additional = jObject.isNull("additional") ? null : jObject.getString("additional");
        // result is only assigned when present, so a missing or null result leaves whatever value
        // the response model already held.
        if (!jObject.isNull("result")) {
            response.result = jObject.getString("result");
        }
        // The same object passed in is returned, filled in place.
        return response;
    }

    /**
     * JSONレスポンスからクーポンモデルを組み立てます。
     * @param jObject JSONレスポンス
     * @return クーポンモデル
     * @throws JSONException JSONパースエラー
     */
    public static AppboxCoupon parseCoupon(JSONObject jObject) throws JSONException {
        // Each scalar field below is read with an opt method, so a missing text becomes an empty
        // string, a missing date or count 0, and a missing flag false; only items, stores and each
        // store's items are required.
        AppboxCoupon coupon = new AppboxCoupon();

        // コンテンツ タイトル
        coupon.name = jObject.optString("name");
        // コンテンツ サブタイトル
        coupon.shortDescription = jObject.optString("short_description");
        // コンテンツ 概要
        coupon.description = jObject.optString("description");

        // 表示開始日時
        coupon.visibleStartDate = jObject.optLong("visible_start_date");
        // 表示終了日時
        coupon.visibleEndDate = jObject.optLong("visible_end_date");
        // 利用開始日時
        coupon.usableStartDate = jObject.optLong("usable_start_date");
        // 利用終了日時
        coupon.usableEndDate = jObject.optLong("usable_end_date");
        // 利用期間（日数）
        coupon.usableDays = jObject.optLong("usable_days");

        // カスタムフィールド
        JSONObject itemsObject = jObject.getJSONObject("items");
        // 画像
        coupon.image = itemsObject.optString("image");
        // 画像サムネイル
        coupon.thumbnail = itemsObject.optString("thumbnail");

        // 単一コード
        coupon.couponCode = itemsObject.optString("coupon_code");
        // 複数コードリスト
        ArrayList<String> couponCodeList = new ArrayList<>();
        // The code list stays empty when coupon_code_list is absent or JSON null; each element is
        // stored through toString, so a numeric code 1234 becomes "1234".
        if (!itemsObject.isNull("coupon_code_list")) {
            JSONArray jCodeArray = itemsObject.getJSONArray("coupon_code_list");
            for (int j = 0; j < jCodeArray.length(); j++) {
                couponCodeList.add(jCodeArray.get(j).toString());
            }
        }
        // The list is always set, never null, even for coupons that use a single code or no code.
        coupon.couponCodeList = couponCodeList;
        // 複数コードリスト表示設定
        coupon.couponCodeVisible = itemsObject.optBoolean("coupon_code_visible");

        // クーポン発行総枚数
        coupon.totalMaxCount = jObject.optLong("total_max_count");
        // 使用枚数
        coupon.totalUsedCount = jObject.optLong("total_used_count");
        // リクエストユーザーが使用可能なクーポン枚数
        coupon.userMaxCount = jObject.optLong("user_max_count");
        // リクエストユーザーが使用済みのクーポン枚数
        coupon.userUsedCount = jObject.optLong("user_used_count");
        // リクエストユーザーが最後の利用した時間（Unix時間）
        coupon.lastUsedDate = jObject.optLong("last_used_date");
        // お気に入り総数
        coupon.totalFavoriteCount = jObject.optLong("total_favorite_count");

        // 対応店舗
        ArrayList<AppboxCoupon.Store> storeList = new ArrayList<>();
        // stores must be present, though it may be an empty array; a missing key, or a store
        // without items, throws JSONException and aborts the whole coupon.
        JSONArray jStoreArray = jObject.getJSONArray("stores");
        for (int j = 0; j < jStoreArray.length(); j++) {
            JSONObject jsonStore = jStoreArray.getJSONObject(j);
            AppboxCoupon.Store store = new AppboxCoupon.Store();
            store.uuid = jsonStore.optString("uuid");
            store.name = jsonStore.optString("name");
            store.description = jsonStore.optString("description");
            // Coordinates are kept as the raw strings from the JSON, not parsed to numbers.
            store.latitude = jsonStore.optString("latitude");
            store.longitude = jsonStore.optString("longitude");

            // カスタムフィールド（ストア）
            JSONObject storeItems = jsonStore.getJSONObject("items");
            store.address = storeItems.optString("address");
            store.hours = storeItems.optString("hours");
            store.holiday = storeItems.optString("holiday");
            store.phone = storeItems.optString("phone");
            store.shortName = storeItems.optString("short_name");
            store.thumbnail = storeItems.optString("thumbnail");

            storeList.add(store);
        }
        coupon.stores = storeList;

        // コンテンツ ユニークID
        coupon.uuid = jObject.optString("uuid");

        return coupon;
    }
}
