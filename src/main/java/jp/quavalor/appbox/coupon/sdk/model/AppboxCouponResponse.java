/*
 * Common envelope of coupon API responses: status fields plus the raw result JSON string, which
 * each request class parses further.
 */
package jp.quavalor.appbox.coupon.sdk.model;

public class AppboxCouponResponse {
  public String timestamp;
  public String status;
  public String code;
  public String title;
  public String detail;
  public String additional;
  public String result;

  /**
   * ステータスがOKかどうかを取得する。
   *
   * @return ステータスがOKの場合は true 、それ以外は false を返す。
   */
  public boolean isStatusOk() {
    return "OK".equalsIgnoreCase(this.status);
  }
}
