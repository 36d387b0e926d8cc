/*
 * Detail API response carrying the single coupon parsed from its result.
 */
package jp.quavalor.appbox.coupon.sdk.model;

public class AppboxCouponDetailResponse extends AppboxCouponResponse {
  public AppboxCoupon coupon;
}
