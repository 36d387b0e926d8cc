/*
 * Holds one coupon as parsed from the API: its stores, its periods in epoch seconds, its usage
 * counters and its codes. Its methods derive the coupon's state by comparing those fields against
 * the current clock, so one coupon can give different answers between calls.
 */
package jp.quavalor.appbox.coupon.sdk.model;

import android.content.Context;

import java.util.ArrayList;

public class AppboxCoupon {
  public String uuid;
  public String name;
  public String description;
  public String shortDescription;
  public String image;
  public String thumbnail;

  public ArrayList<Store> stores;

  /**
   * These are epoch seconds; each check multiplies them by 1000 before comparing with
   * System.currentTimeMillis().
   */
  public long usableStartDate;
  public long usableEndDate;
  public long usableDays;
  public long visibleStartDate;
  public long visibleEndDate;

  /**
   * isUsedCoupon and isVisibleCoupon treat a max count of 0 or less as no limit.
   */
  public long totalMaxCount;
  public long totalUsedCount;
  public long userMaxCount;
  public long userUsedCount;
  public long lastUsedDate;
  public long totalFavoriteCount;
  public boolean myFavorite;

  public boolean couponCodeVisible;
  public String couponCode;
  public ArrayList<String> couponCodeList;

  /**
   * An empty input never matches. Otherwise it matches the single couponCode when that is
   * non-empty, then falls back to membership in couponCodeList.
   */
  public boolean checkCouponCode(String code) {
    if (code.isEmpty()) {
      return false;
    }
    if (!couponCode.isEmpty() && couponCode.equals(code)) {
      return true;
    }
    return couponCodeList.size() > 0 && couponCodeList.contains(code);
  }

  /**
   * Only the first store is reported for tracking, and the result is null when the coupon has no
   * stores.
   */
  public String getTrackingStoreId() {
    return stores.size() > 0 ? stores.get(0).uuid : null;
  }

  public String getTrackingStoreName() {
    return stores.size() > 0 ? stores.get(0).name : null;
  }

  /**
   * 利用開始日時から appbox_coupon_new_period 日以内であれば新着とみなす。
   */
  public boolean isNewCoupon(Context context) {
    long startMillis = usableStartDate * 1000L;
    long now = System.currentTimeMillis();
    int periodResId = context.getResources()
        .getIdentifier("appbox_coupon_new_period", "integer", context.getPackageName());
    // The day count from the integer resource is turned into milliseconds. For example, 7 gives
    // 604,800,000, so the coupon is new within [start, start + 7 days).
    long periodMillis = context.getResources().getInteger(periodResId) * 86400000L;
    return now >= startMillis && now < startMillis + periodMillis;
  }

  public boolean isNotStarted() {
    long startMillis = usableStartDate * 1000L;
    return System.currentTimeMillis() < startMillis;
  }

  public boolean isUsedCoupon() {
    // Reaching either limit marks the coupon used. For example, userMaxCount 1 with userUsedCount
    // 1 gives true even when totalMaxCount is 0.
    if (userUsedCount >= userMaxCount && userMaxCount > 0L) {
      return true;
    }
    return totalUsedCount >= totalMaxCount && totalMaxCount > 0L;
  }

  /**
   * 表示期間内かどうかを判定する。使い切ったクーポンは最終利用から
   * usedDisplayMillis ミリ秒の間だけ表示する。
   */
  public boolean isVisibleCoupon(long usedDisplayMillis) {
    long now = System.currentTimeMillis();
    if (visibleStartDate * 1000L > now) {
      return false;
    }
    if (visibleEndDate * 1000L < now) {
      return false;
    }
    // A sold-out coupon is hidden from a user who never used it. It is also hidden once the user's
    // last use is older than usedDisplayMillis.
    if (totalMaxCount > 0L && totalUsedCount >= totalMaxCount) {
      if (userUsedCount == 0L) {
        return false;
      }
      if (now > lastUsedDate * 1000L + usedDisplayMillis) {
        return false;
      }
    }
    // A user with uses stays visible while userMaxCount is 0 (no limit), while under userMaxCount,
    // or within usedDisplayMillis of the last use.
    return userUsedCount <= 0L || userMaxCount <= 0L || userUsedCount < userMaxCount
        || now <= lastUsedDate * 1000L + usedDisplayMillis;
  }

  public static class Store {
    public String uuid;
    public String name;
    public String shortName;
    public String description;
    public String thumbnail;
    public String address;
    public String hours;
    public String holiday;
    public String phone;

    public String longitude;
    public String latitude;
  }
}
