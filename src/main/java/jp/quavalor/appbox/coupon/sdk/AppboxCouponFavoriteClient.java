/*
 * Wraps the shared favorite utilities for coupons. Adding or removing a favorite records it under
 * FavoriteTypes.COUPON, keyed by the coupon's uuid, then sends a matching tracking event with the
 * coupon's name and tracking store data. Status checks are delegated to CouponFavoriteUtils.
 */
package jp.quavalor.appbox.coupon.sdk;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.coupon.sdk.manager.CouponFavoriteUtils;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon;
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCoupon;

/**
 * クーポンお気に入り登録用クライアント
 */
public final class AppboxCouponFavoriteClient {
    /**
     * お気に入り管理SDKが使用可能かどうかを取得します。
     *
     * @param context ApplicationContext
     * @return 有効状態ならtrue
     */
    public static boolean canUseFavoriteSdk(Context context) {
        // Reports the same resource flag that decides whether AppboxCouponClient marks favorites
        // on lists and details.
        if (CouponFavoriteUtils.isFavoriteSdkEnabled(context)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * クーポンをお気に入り登録します。
     *
     * @param context ApplicationContext
     * @param coupon クーポンモデル
     */
    public static void addFavorite(Context context, AppboxCoupon coupon) {
        // The favorite is stored first and the tracking event sent afterwards, both keyed by the
        // same coupon.uuid.
        AppboxCoreFavoriteUtil.addFavorite(context, coupon.uuid, FavoriteTypes.COUPON, null);
        AppboxTrackEventCoupon.favorite(context, coupon.uuid, coupon.name, coupon.getTrackingStoreId(), coupon.getTrackingStoreName());
    }

    /**
     * クーポンをお気に入り状態から解除します。
     *
     * @param context ApplicationContext
     * @param coupon クーポンモデル
     */
    public static void deleteFavorite(Context context, AppboxCoupon coupon) {
        AppboxCoreFavoriteUtil.deleteFavorite(context, coupon.uuid, FavoriteTypes.COUPON, null);
        AppboxTrackEventCoupon.unfavorite(context, coupon.uuid, coupon.name, coupon.getTrackingStoreId(), coupon.getTrackingStoreName());
    }

    /**
     * 指定したクーポンのお気に入り状態をチェックします。
     *
     * @param context ApplicationContext
     * @param uuid クーポンUUID
     * @param callback Callback
     */
    public static void checkFavoriteStatus(Context context, String uuid, AppboxAsyncCallback<Boolean> callback) {
        // The callback receives true only if the favorite lookup returns this uuid; a failure to
        // reach the favorite utilities arrives as a SdkDependencyError through onError.
        CouponFavoriteUtils.checkFavorite(context, uuid, callback);
    }
}
