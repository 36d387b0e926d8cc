/*
 * Asks the server to distribute one coupon to the current user with a JSON POST that has no body
 * object, then reads the uuid back from the result. CouponParser fills the common status fields
 * before the result is read.
 */
package jp.quavalor.appbox.coupon.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.coupon.sdk.common.CouponParser;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDistributeResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIを使用してクーポンを配信する処理。
 */
public final class CouponDistributeRequest extends BaseApiRequest {
  public CouponDistributeRequest(Context context, String uuid) {
    super(context);

    String baseUrl =
        "https://coupon.{appbox-api-domain}/capi/v1/users/%s/android/%s/coupons/%s/_distribute";
    mUrl = String.format(baseUrl, AppboxCore.getTenantId(), AppboxCore.getUserId(context),
        uuid);
  }

  @Override
  public final String onExecute() throws IOException {
    // No payload is built, because the coupon and the user are carried in the URL path.
    return postJson(null);
  }

  @Override
  public final Object onParseJson(Context context, String response) throws JSONException {
    AppboxCouponDistributeResponse couponResponse =
        (AppboxCouponDistributeResponse) CouponParser.parseResponse(response,
            new AppboxCouponDistributeResponse());

    // The uuid is set only when a result string exists, and getString throws if the key is
    // missing.
    if (couponResponse.result != null) {
      JSONObject result = new JSONObject(couponResponse.result);
      couponResponse.uuid = result.getString("uuid");
    }
    return couponResponse;
  }
}
