/*
 * Completes a detail lookup by setting myFavorite on the checked coupon when the returned favorite
 * ids contain its uuid, then forwarding the response to the checker's wrapped callback.
 */
package jp.quavalor.appbox.coupon.sdk.manager;

import java.util.List;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDetailResponse;

public final class CouponDetailFavoriteMarker implements AppboxAsyncCallback {
    public final AppboxCouponDetailResponse response;
    public final CouponDetailFavoriteChecker checker;

    public CouponDetailFavoriteMarker(CouponDetailFavoriteChecker checker, AppboxCouponDetailResponse response) {
        this.checker = checker;
        this.response = response;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(Object result) {
        List<String> resultList = (List<String>)result;
        // myFavorite is only ever set to true here, never cleared.
        if (resultList.contains(response.coupon.uuid)) {
            response.coupon.myFavorite = true;
        }
        checker.callback.onComplete(response);
    }

    @Override
    public void onError(AppboxError error) {
        // A failed favorite lookup is not an error for the caller: the detail response is
        // delivered unmarked.
        checker.callback.onComplete(response);
    }
}
