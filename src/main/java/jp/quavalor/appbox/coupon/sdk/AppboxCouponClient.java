/*
 * Exposes static entry points for the coupon features. Each builds a request object and hands it
 * to AppboxClient.execute with a callback. When the app's favorite flag is on, list and detail
 * results are routed through CouponListFavoriteChecker or CouponDetailFavoriteChecker. These look
 * up favorite ids and set myFavorite on matching coupons before the caller's callback sees the
 * response. useCoupon always runs a detail request first and lets CouponUseVerifier decide whether
 * to send the use request, while registration, distribution and the common list go straight to the
 * caller's callback.
 */
package jp.quavalor.appbox.coupon.sdk;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.coupon.sdk.manager.CouponDetailFavoriteChecker;
import jp.quavalor.appbox.coupon.sdk.manager.CouponFavoriteUtils;
import jp.quavalor.appbox.coupon.sdk.manager.CouponListFavoriteChecker;
import jp.quavalor.appbox.coupon.sdk.manager.CouponUseVerifier;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDetailResponse;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDistributeResponse;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponRegisterUserResponse;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponUseResponse;
import jp.quavalor.appbox.coupon.sdk.net.CouponCommonListRequest;
import jp.quavalor.appbox.coupon.sdk.net.CouponDetailRequest;
import jp.quavalor.appbox.coupon.sdk.net.CouponDistributeRequest;
import jp.quavalor.appbox.coupon.sdk.net.CouponListRequest;
import jp.quavalor.appbox.coupon.sdk.net.CouponRegisterUserRequest;

/**
 * クーポン SDK クライアントクラス
 */
public final class AppboxCouponClient {

    /**
     * クーポンリストの取得 の分割取得の際に利用します。
     */
    public enum SortEnum
    {
        /**
         * 優先度(昇順)
         */
        PRIORITY_ASC("priority", "asc"),
        /**
         * 優先度(降順)
         */
        PRIORITY_DESC("priority", "desc"),
        /**
         * 利用終了日時順(昇順)
         */
        USABLE_END_DATE_ASC("usable_end_date", "asc"),
        /**
         * 利用終了日時順(降順)
         */
        USABLE_END_DATE_DESC("usable_end_date", "desc");

        /**
         * コンストラクタ
         * @param column 並び替える列の名前
         * @param direction 並び替える方向指定
         */
        SortEnum(String column, String direction) {
            // Each constant's column and direction strings are sent unchanged as the sort
            // parameters of CouponListRequest in getCouponList.
            this.column = column;
            this.direction = direction;
        }

        /**
         * 名前列挙の取得時に利用します。
         * @param name 文字列
         * @return 対応ENUM
         */
        public static SortEnum valueOfOrDefault(String name) {
            // Matching is exact and case-sensitive against the constant names, not the column
            // strings: "USABLE_END_DATE_ASC" returns that constant, while "usable_end_date",
            // "priority_desc" or null match nothing and fall through to PRIORITY_DESC.
            for (SortEnum e : SortEnum.values()) {
                if (e.name().equals(name)) {
                    return e;
                }
            }
            // wasn't found
            return PRIORITY_DESC;
        }

        /** 並び替える列の名前 */
        public final String column;
        /** 並び替える方向指定 */
        public final String direction;
    }

    /**
     * AppboxCoupon SDKのバージョンを取得します。
     */
    public static String getSdkVersion() {
        return "2.0.0";
    }

    /**
     * クーポンリストの取得
     *
     * @param context ApplicationContext
     * @param order 並び順
     * @param offset 取得ページ数
     * @param labelIdList 取得対象とするラベル ID のリスト
     * @param callback 通信完了後のイベント設定 (取得クーポンリストとエラー情報）
     */
    public static void getCouponList(Context context, SortEnum order, int offset, long[] labelIdList, AppboxAsyncCallback<AppboxCouponListResponse> callback)
    {
        // The request is built once and used by both branches; only the callback differs, so the
        // favorite check changes what the caller receives, not what is sent.
        CouponListRequest couponListRequest = new CouponListRequest(context, order.column, order.direction, offset, labelIdList);
        if (CouponFavoriteUtils.isFavoriteSdkEnabled(context)) {
            // The checker receives the raw list response first and forwards it to callback, with
            // matching coupons flagged as favorites, once the favorite lookup finishes or fails.
            AppboxClient.execute(couponListRequest, new CouponListFavoriteChecker(context, callback));
        } else {
            AppboxClient.execute(couponListRequest, callback);
        }
    }


    /**
     * クーポンの取得
     *
     * @param context ApplicationContext
     * @param uuid クーポン UUID
     * @param callback 通信完了後のイベント設定 (取得クーポン詳細とエラー情報）
     */
    public static void getCouponDetail(Context context, String uuid, AppboxAsyncCallback<AppboxCouponDetailResponse> callback)
    {
        // With the flag on, a response whose coupon is null reaches the caller as an UnKnownError
        // instead of a completed response; with it off, the response is passed through as is.
        if (CouponFavoriteUtils.isFavoriteSdkEnabled(context)) {
            AppboxClient.execute(new CouponDetailRequest(context, uuid), new CouponDetailFavoriteChecker(context, callback));
        } else {
            AppboxClient.execute(new CouponDetailRequest(context, uuid), callback);
        }
    }

    /**
     * クーポンの利用
     *
     * 内部でクーポン詳細を取得し、ステータスとクーポンコードを確認してから利用リクエストを行います。
     * 詳細取得のステータスが正常でない場合は、その内容を利用結果として返します。
     * クーポンコードが設定されていて入力コードが一致しない場合は Error(InputValueError) を返します。
     *
     * @param context ApplicationContext
     * @param uuid クーポン UUID
     * @param couponCode クーポン利用時の入力コード
     * @param callback 通信完了後のイベント設定 (クーポン利用結果とエラー情報）
     */
    public static void useCoupon(Context context, String uuid, String couponCode, AppboxAsyncCallback<AppboxCouponUseResponse> callback)
    {
        // The verifier holds the entered code, the uuid and the caller's callback and acts as the
        // detail request's callback. It sends the use request itself only after the detail passes
        // its checks. The caller gets the use result, the failed detail status, or an error.
        final CouponUseVerifier couponVerifier = new CouponUseVerifier(context, couponCode, uuid, callback);
        if (CouponFavoriteUtils.isFavoriteSdkEnabled(context)) {
            AppboxClient.execute(new CouponDetailRequest(context, uuid), couponVerifier);
        } else {
            AppboxClient.execute(new CouponDetailRequest(context, uuid), couponVerifier);
        }
    }

    /**
     * ユーザーのクーポン情報を登録します。
     *
     * @param context ApplicationContext
     * @param callback 通信完了後のイベント設定 (登録されたユーザーの情報とエラー情報）
     */
    public static void registerCouponUser(Context context, AppboxAsyncCallback<AppboxCouponRegisterUserResponse> callback) {
        AppboxClient.execute(new CouponRegisterUserRequest(context), callback);
    }

    /**
     * クーポンの配信/保存を行います。
     *
     * @param context ApplicationContext
     * @param couponUuid クーポンUUID
     * @param callback 通信完了後のイベント設定 (配信クーポン情報とエラー情報）
     */
    public static void distributeCoupon(Context context, String couponUuid, AppboxAsyncCallback<AppboxCouponDistributeResponse> callback) {
        AppboxClient.execute(new CouponDistributeRequest(context, couponUuid), callback);
    }

    /**
     * 指定したクーポンの共通リストを取得します。
     *
     * @param context ApplicationContext
     * @param uuids 取得対象とするクーポン UUID のリスト
     * @param callback 通信完了後のイベント設定 (共通リストとエラー情報)
     */
    public static void getCommonList(Context context, String[] uuids, AppboxAsyncCallback<AppboxCommonListResponse> callback) {
        // No favorite marking is applied to the common list, whatever the flag says.
        final CouponCommonListRequest request = new CouponCommonListRequest(context, uuids);
        AppboxClient.execute(request, callback);
    }
}
