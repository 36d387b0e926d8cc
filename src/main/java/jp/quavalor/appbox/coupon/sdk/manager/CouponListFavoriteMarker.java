/*
 * Finishes a list favorite lookup by marking each coupon whose uuid appears among the returned
 * favorite ids, then completing the checker's wrapped callback with the same response object.
 */
package jp.quavalor.appbox.coupon.sdk.manager;

import java.util.List;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse;

public final class CouponListFavoriteMarker implements AppboxAsyncCallback {
    public final AppboxCouponListResponse response;
    public final CouponListFavoriteChecker checker;

    public CouponListFavoriteMarker(CouponListFavoriteChecker checker, AppboxCouponListResponse response) {
        this.checker = checker;
        this.response = response;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete(Object result) {
        List<String> resultList = (List<String>)result;
        // Example: coupons A, B and C with favorites [C, A] mark A and C, while B keeps its prior
        // myFavorite value; break stops scanning once a match is found.
        for (AppboxCoupon coupon : response.couponList) {
            for (String favorite : resultList){
                if (favorite.equals(coupon.uuid)) {
                    coupon.myFavorite = true;
                    break;
                }
            }
        }
        checker.callback.onComplete(response);
    }

    @Override
    public void onError(AppboxError error) {
        // A failed lookup still completes with the unmarked list.
        checker.callback.onComplete(response);
    }
}
