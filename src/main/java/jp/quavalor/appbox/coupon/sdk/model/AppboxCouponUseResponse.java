/*
 * Use API response carrying the coupon parsed from its result.
 */
package jp.quavalor.appbox.coupon.sdk.model;

public class AppboxCouponUseResponse extends AppboxCouponResponse {
  public AppboxCoupon coupon;
}
