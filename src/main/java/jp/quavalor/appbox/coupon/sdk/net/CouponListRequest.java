/*
 * Fetches one page of coupons for the current user with a GET, sorted and optionally filtered by
 * store, and parses each entry into an AppboxCoupon. The constructor encodes all criteria into
 * mUrl. onParseJson reuses CouponParser for the status fields and for each coupon.
 */
package jp.quavalor.appbox.coupon.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.coupon.sdk.common.CouponParser;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIを使用してクーポンのリストを取得する処理。
 */
public final class CouponListRequest extends BaseApiRequest {
  public CouponListRequest(Context context, String sort, String order, int page, long[] storeIds) {
    super(context);

    String baseUrl =
        "https://coupon.{appbox-api-domain}/capi/v1/users/%s/android/%s/coupons";
    String url = String.format(baseUrl, AppboxCore.getTenantId(), AppboxCore.getUserId(context));

    // sort, order and page are always added, in that order, with page sent as its decimal string.
    Uri.Builder builder = Uri.parse(url).buildUpon()
        .appendQueryParameter("sort", sort)
        .appendQueryParameter("order", order)
        .appendQueryParameter("page", String.valueOf(page));

    // A null or empty storeIds means no store filter. Otherwise each id becomes a repeated stores
    // parameter, so {3, 5} gives stores=3&stores=5.
    if (storeIds != null && storeIds.length > 0) {
      for (long storeId : storeIds) {
        builder.appendQueryParameter("stores", String.valueOf(storeId));
      }
    }

    mUrl = builder.build().toString();
  }

  @Override
  public final String onExecute() throws IOException {
    return get();
  }

  @Override
  public final Object onParseJson(Context context, String response) throws JSONException {
    AppboxCouponListResponse couponListResponse = (AppboxCouponListResponse) CouponParser.parseResponse(
        response,
        new AppboxCouponListResponse());
    // Without a result string couponList stays null, not empty; a result lacking coupons throws
    // JSONException.
    if (couponListResponse.result != null) {
      ArrayList<AppboxCoupon> couponList = new ArrayList<>();
      JSONObject result = new JSONObject(couponListResponse.result);
      JSONArray coupons = result.getJSONArray("coupons");
      // Coupons are appended in array order, each parsed by the same CouponParser.parseCoupon used
      // by the detail and use requests.
      for (int i = 0; i < coupons.length(); i++) {
        JSONObject coupon = coupons.getJSONObject(i);
        couponList.add(CouponParser.parseCoupon(coupon));
      }
      couponListResponse.couponList = couponList;
    }
    return couponListResponse;
  }
}
