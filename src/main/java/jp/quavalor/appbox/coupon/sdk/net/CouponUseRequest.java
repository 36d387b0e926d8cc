/*
 * Marks one coupon as used by the current user through a JSON POST, optionally naming the coupon
 * code entered, and parses the updated coupon from the result. The constructor builds both the URL
 * and the body, and onExecute sends whatever body was built.
 */
package jp.quavalor.appbox.coupon.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.coupon.sdk.common.CouponParser;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponUseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIを使用してクーポンを使用する処理。
 */
public final class CouponUseRequest extends BaseApiRequest {
  /** リクエストボディ */
  public JSONObject mRequestBody;

  public CouponUseRequest(Context context, String uuid, String usedCouponCode) {
    super(context);

    String baseUrl =
        "https://coupon.{appbox-api-domain}/capi/v1/users/%s/android/%s/coupons/%s/_use";
    mUrl = String.format(baseUrl, AppboxCore.getTenantId(), AppboxCore.getUserId(context),
        uuid);

    // A null code leaves mRequestBody null, so the POST carries no body object. Otherwise the body
    // is {"used_coupon_code": code}.
    if (usedCouponCode != null) {
      try {
        mRequestBody = new JSONObject();
        mRequestBody.put("used_coupon_code", usedCouponCode);
      } catch (JSONException e) { // CHECKSTYLE IGNORE THIS LINE
        // NOP
      }
    }
  }

  @Override
  public final String onExecute() throws IOException {
    return postJson(mRequestBody);
  }

  @Override
  public final Object onParseJson(Context context, String response) throws JSONException {
    AppboxCouponUseResponse couponResponse =
        (AppboxCouponUseResponse) CouponParser.parseResponse(response,
            new AppboxCouponUseResponse());

    // As in the detail request, a null result leaves coupon null, and a result lacking a coupon
    // object throws JSONException.
    if (couponResponse.result != null) {
      JSONObject result = new JSONObject(couponResponse.result);
      JSONObject coupon = result.getJSONObject("coupon");
      couponResponse.coupon = CouponParser.parseCoupon(coupon);
    }
    return couponResponse;
  }
}
