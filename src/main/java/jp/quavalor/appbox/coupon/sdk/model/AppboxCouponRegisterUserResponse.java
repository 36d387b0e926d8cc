/*
 * User-registration response that adds nothing to the common status fields.
 */
package jp.quavalor.appbox.coupon.sdk.model;

public class AppboxCouponRegisterUserResponse extends AppboxCouponResponse {
}
