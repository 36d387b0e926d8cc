/*
 * Runs as the callback of the detail request made by useCoupon. A detail response with a failed
 * status is turned into a use response and completed, and a coupon whose code check fails yields
 * an InputValueError. Otherwise a CouponUseRequest is sent, and its result goes directly to the
 * caller's callback.
 */
package jp.quavalor.appbox.coupon.sdk.manager;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDetailResponse;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponUseResponse;
import jp.quavalor.appbox.coupon.sdk.net.CouponUseRequest;

/**
 * クーポンの利用 のためのCouponDetailRequest後のカスタムコールバックです。
 * レスポンスから各種ステータス、入力コードを評価し、クーポンの利用リクエストを行います。
 */
public final class CouponUseVerifier implements AppboxAsyncCallback {
    public final AppboxAsyncCallback callback;
    public final String couponCode;
    public final Context context;
    public final String couponUuid;

    public CouponUseVerifier(Context context, String couponCode, String uuid, AppboxAsyncCallback callback) {
        this.callback = callback;
        this.couponCode = couponCode;
        this.context = context;
        this.couponUuid = uuid;
    }

    @Override
    public void onComplete(Object response) {

        AppboxCouponDetailResponse couponDetailResponse = (AppboxCouponDetailResponse) response;

        // A failed detail status is delivered through onComplete, not onError, with its status,
        // timestamp, result, coupon, code, title and detail copied into the use response.
        if (!couponDetailResponse.isStatusOk()) {
            AppboxCouponUseResponse errorResponse = new AppboxCouponUseResponse();
            errorResponse.status = couponDetailResponse.status;
            errorResponse.timestamp = couponDetailResponse.timestamp;
            errorResponse.result = couponDetailResponse.result;
            errorResponse.coupon = couponDetailResponse.coupon;
            errorResponse.code = couponDetailResponse.code;
            errorResponse.title = couponDetailResponse.title;
            errorResponse.detail = couponDetailResponse.detail;
            callback.onComplete(errorResponse);
        } else {
            // A coupon with an empty single code and an empty code list needs no input; otherwise
            // checkCouponCode decides, and the || short-circuit means it is only called in that
            // case.
            AppboxCoupon coupon = couponDetailResponse.coupon;
            // - クーポンコードを使用しないクーポン もしくは
            // - クーポンコードを使用するクーポンで入力チェックを通過した場合
            if((coupon.couponCode.isEmpty() && coupon.couponCodeList.size() <= 0)
                    || coupon.checkCouponCode(couponCode)) {

                // The uuid passed by the caller, not coupon.uuid, identifies the coupon, and the
                // entered code is sent even when none was required.
                CouponUseRequest couponUseRequestRequest = new CouponUseRequest(context, couponUuid, couponCode);
                AppboxClient.execute(couponUseRequestRequest, callback);

            } else {
                // 不正なクーポンコード
                AppboxError invalidCodeError = new AppboxError(AppboxError.ErrorType.InputValueError, null, null);
                // A rejected code goes to onError and no use request is sent.
                callback.onError(invalidCodeError);
            }
        }
    }

    @Override
    public void onError(AppboxError error) {
        callback.onError(error);
    }
}
