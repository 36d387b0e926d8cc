/*
 * Builds a GET for several coupons by uuid under the tenant and user, and maps each returned
 * coupon into a generic common-list item instead of a full coupon model. The constructor fixes
 * mUrl, onExecute sends it, and onParseJson converts the body.
 */
package jp.quavalor.appbox.coupon.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem;
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIを使用してクーポンの情報を複数件取得する処理。
 */
public final class CouponCommonListRequest extends BaseApiRequest {
  public CouponCommonListRequest(Context context, String[] uuids) {
    super(context);

    String userId = AppboxCore.getUserId(context);

    String baseUrl = "https://coupon.{appbox-api-domain}/capi/v1/users/%s/android/%s/coupons";
    Uri.Builder builder = Uri.parse(
        String.format(baseUrl, AppboxCore.getTenantId(), userId)).buildUpon();
    // Each uuid becomes a repeated coupons query parameter, so two uuids give coupons=a&coupons=b.
    // An empty array adds no parameter.
    for (String uuid : uuids) {
      builder.appendQueryParameter("coupons", uuid);
    }
    mUrl = builder.build().toString();
  }

  @Override
  public final String onExecute() throws IOException {
    return get();
  }

  @Override
  public final Object onParseJson(Context context, String response) throws JSONException {
    // Reads result directly as a nested object; a missing result or coupons key throws
    // JSONException.
    JSONObject result = (new JSONObject(response)).getJSONObject("result");
    JSONArray couponList = result.getJSONArray("coupons");
    ArrayList<AppboxCommonListItem> commonList = new ArrayList<>();
    for (int i = 0; i < couponList.length(); i++) {
      JSONObject coupon = couponList.getJSONObject(i);
      AppboxCommonListItem item = new AppboxCommonListItem();
      // optString yields an empty string for absent keys rather than throwing.
      item.objectId = coupon.optString("uuid");
      item.title = coupon.optString("name");
      item.headline = coupon.optString("short_description");
      // The thumbnail is optional: without an items object, thumbnailImageUrl is left unset.
      if (coupon.has("items")) {
        JSONObject items = coupon.getJSONObject("items");
        item.thumbnailImageUrl = items.optString("thumbnail");
      }
      commonList.add(item);
    }
    AppboxCommonListResponse commonListResponse = new AppboxCommonListResponse();
    commonListResponse.commonList = commonList;
    return commonListResponse;
  }
}
