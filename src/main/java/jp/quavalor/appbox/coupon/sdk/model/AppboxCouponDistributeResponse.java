/*
 * Distribute API response carrying the uuid read from its result.
 */
package jp.quavalor.appbox.coupon.sdk.model;

public class AppboxCouponDistributeResponse extends AppboxCouponResponse {
  public String uuid;
}
