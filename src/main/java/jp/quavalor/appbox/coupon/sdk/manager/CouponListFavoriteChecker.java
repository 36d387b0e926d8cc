/*
 * Intercepts a coupon list response and asks the shared favorite store which of its coupons are
 * favorites. CouponListFavoriteMarker then flags them and completes the wrapped callback, while
 * errors from the list request are forwarded unchanged.
 */
package jp.quavalor.appbox.coupon.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse;

public final class CouponListFavoriteChecker implements AppboxAsyncCallback {
    public final AppboxAsyncCallback callback;
    public final Context context;

    public CouponListFavoriteChecker(Context context, AppboxAsyncCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        AppboxCouponListResponse listResponse = (AppboxCouponListResponse)response;
        // An empty page skips the favorite lookup entirely and completes at once.
        if (listResponse.couponList.isEmpty()) {
            callback.onComplete(response);
        } else {
            try {
                AppboxCoreFavoriteUtil.getFavoriteObjectIds(context, FavoriteTypes.COUPON, CouponFavoriteUtils.getCouponListUuids(listResponse), new CouponListFavoriteMarker(this, listResponse));
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // When the favorite lookup cannot be invoked, the list is still delivered, with no
                // coupon marked.
                callback.onComplete(listResponse);
            }
        }
    }

    @Override
    public void onError(AppboxError error) {
        callback.onError(error);
    }
}
