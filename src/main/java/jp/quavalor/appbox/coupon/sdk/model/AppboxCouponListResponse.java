/*
 * List API response carrying the coupons parsed from its result array.
 */
package jp.quavalor.appbox.coupon.sdk.model;

import java.util.ArrayList;

public class AppboxCouponListResponse extends AppboxCouponResponse {
  public ArrayList<AppboxCoupon> couponList;
}
