/*
 * Favorite-registration response that adds a coupon field to the common status fields.
 */
package jp.quavalor.appbox.coupon.sdk.model;

public class AppboxCouponRegisterFavoriteResponse extends AppboxCouponResponse {
  public AppboxCoupon coupon;
}
