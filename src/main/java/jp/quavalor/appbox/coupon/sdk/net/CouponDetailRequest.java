/*
 * Fetches one coupon by uuid with a GET and parses it into a detail response. The constructor
 * fixes the URL from tenant, user and uuid. onParseJson first lets CouponParser fill the common
 * status fields, then parses the coupon when a result string is present.
 */
package jp.quavalor.appbox.coupon.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.coupon.sdk.common.CouponParser;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDetailResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIを使用してクーポンの詳細を取得する処理。
 */
public final class CouponDetailRequest extends BaseApiRequest {
  public CouponDetailRequest(Context context, String uuid) {
    super(context);

    String baseUrl =
        "https://coupon.{appbox-api-domain}/capi/v1/users/%s/android/%s/coupons/%s";
    mUrl = String.format(baseUrl, AppboxCore.getTenantId(), AppboxCore.getUserId(context),
        uuid);
  }

  @Override
  public final String onExecute() throws IOException {
    return get();
  }

  @Override
  public final Object onParseJson(Context context, String response) throws JSONException {
    AppboxCouponDetailResponse couponResponse = (AppboxCouponDetailResponse) CouponParser.parseResponse(
        response,
        new AppboxCouponDetailResponse());
    // A null result skips parsing and leaves coupon null; a result without a coupon object throws
    // JSONException.
    if (couponResponse.result != null) {
      JSONObject result = new JSONObject(couponResponse.result);
      JSONObject coupon = result.getJSONObject("coupon");
      couponResponse.coupon = CouponParser.parseCoupon(coupon);
    }
    return couponResponse;
  }
}
