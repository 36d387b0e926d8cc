/*
 * Intercepts a coupon detail response and asks the shared favorite store whether its single coupon
 * is a favorite. The answer goes through CouponDetailFavoriteMarker, which completes the wrapped
 * callback, and errors from the detail request pass straight through.
 */
package jp.quavalor.appbox.coupon.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDetailResponse;

public final class CouponDetailFavoriteChecker implements AppboxAsyncCallback {
    public final AppboxAsyncCallback callback;
    public final Context context;

    public CouponDetailFavoriteChecker(Context context, AppboxAsyncCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        AppboxCouponDetailResponse detailResponse = (AppboxCouponDetailResponse)response;
        // A null coupon is reported as an UnKnownError because there is no uuid to look up.
        if (detailResponse.coupon == null) {
            callback.onError(new AppboxError(AppboxError.ErrorType.UnKnownError, null, null));
        } else {
            try {
                AppboxCoreFavoriteUtil.getFavoriteObjectIds(context, FavoriteTypes.COUPON, CouponFavoriteUtils.getCouponDetailUuids(detailResponse), new CouponDetailFavoriteMarker(this, detailResponse));
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // If the favorite lookup cannot be invoked, the caller still gets the detail
                // response, just without favorite marking.
                callback.onComplete(detailResponse);
            }
        }
    }

    @Override
    public void onError(AppboxError error) {
        callback.onError(error);
    }
}
