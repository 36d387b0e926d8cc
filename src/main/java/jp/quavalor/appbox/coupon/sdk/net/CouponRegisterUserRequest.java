/*
 * Registers the current user with the coupon service through a JSON POST to the tenant and user's
 * _register path. It returns only the common status fields parsed by CouponParser.
 */
package jp.quavalor.appbox.coupon.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.coupon.sdk.common.CouponParser;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponRegisterUserResponse;

import org.json.JSONException;

/**
 * APIを使用してユーザーのクーポン情報を登録する処理。
 */
public final class CouponRegisterUserRequest extends BaseApiRequest {
  public CouponRegisterUserRequest(Context context) {
    super(context);

    String baseUrl =
        "https://coupon.{appbox-api-domain}/capi/v1/users/%s/android/%s/_register";
    mUrl = String.format(baseUrl, AppboxCore.getTenantId(), AppboxCore.getUserId(context));
  }

  @Override
  public final String onExecute() throws IOException {
    // No body object is sent, since the tenant and user in the URL identify the registration.
    return postJson(null);
  }

  @Override
  public final Object onParseJson(Context context, String response) throws JSONException {
    return (AppboxCouponRegisterUserResponse) CouponParser.parseResponse(response,
        new AppboxCouponRegisterUserResponse());
  }
}
