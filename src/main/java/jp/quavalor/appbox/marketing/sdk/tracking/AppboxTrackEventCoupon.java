/*
 * Static entry points that queue coupon tracking events under the "_S.coupon." prefix, tagged with
 * SdkModule.COUPON. The four per-coupon methods build the same list of AppboxEventItem pairs and
 * differ only in event name. uuid and name are always present, and storeUuid and storeName are
 * added only when they are non-null. The list is serialized with EventTracking.buildEventValues
 * and passed to addEventTracking, whose boolean is returned. The two list-screen methods send no
 * parameters, and no state is kept between calls.
 */
package jp.quavalor.appbox.marketing.sdk.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.event.SdkModule;

/**
 * クーポンのイベントトラッキングクラス
 */
final public class AppboxTrackEventCoupon {

    /**
     * クーポンが表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param couponUuid クーポンUUID
     * @param couponName クーポン名
     * @param couponStoreUuid クーポンが使える店舗のUUID
     * @param couponStoreName クーポンが使える店舗名
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean appear(Context context, String couponUuid, String couponName, String couponStoreUuid, String couponStoreName) {
        final String eventName = "_S.coupon.appear";
        final List<AppboxEventItem> items = new ArrayList<>();
        // uuid and name are added unconditionally, so a null couponUuid or couponName still
        // produces a pair and the serializer receives the null.
        items.add(new AppboxEventItem("uuid", couponUuid));
        items.add(new AppboxEventItem("name", couponName));
        // Only null is filtered here; an empty string is not null and is still sent. For example,
        // couponStoreUuid "" gives a storeUuid pair with an empty value.
        if (couponStoreUuid != null) {
            items.add(new AppboxEventItem("storeUuid", couponStoreUuid));
        }
        // With both store arguments null the list holds just two pairs, uuid then name; with both
        // set it holds four pairs in the order uuid, name, storeUuid, storeName.
        if (couponStoreName != null) {
            items.add(new AppboxEventItem("storeName", couponStoreName));
        }
        // Insertion order above fixes the order of pairs in the serialized string.
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.COUPON);
    }

    /**
     * クーポンが非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param couponUuid クーポンUUID
     * @param couponName クーポン名
     * @param couponStoreUuid クーポンが使える店舗のUUID
     * @param couponStoreName クーポンが使える店舗名
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean disappear(Context context, String couponUuid, String couponName, String couponStoreUuid, String couponStoreName) {
        final String eventName = "_S.coupon.disappear";
        final List<AppboxEventItem> items = new ArrayList<>();
        // Same field rules as appear, so the appear and disappear events for one coupon carry
        // matching parameters when called with the same arguments.
        items.add(new AppboxEventItem("uuid", couponUuid));
        items.add(new AppboxEventItem("name", couponName));
        if (couponStoreUuid != null) {
            items.add(new AppboxEventItem("storeUuid", couponStoreUuid));
        }
        if (couponStoreName != null) {
            items.add(new AppboxEventItem("storeName", couponStoreName));
        }
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.COUPON);
    }

    /**
     * クーポンをお気に入りに登録した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param couponUuid クーポンUUID
     * @param couponName クーポン名
     * @param couponStoreUuid クーポンが使える店舗のUUID
     * @param couponStoreName クーポンが使える店舗名
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean favorite(Context context, String couponUuid, String couponName, String couponStoreUuid, String couponStoreName) {
        final String eventName = "_S.coupon.favorite";
        final List<AppboxEventItem> items = new ArrayList<>();
        // Favorite uses the same four-field layout, with the store fields again skipped only when
        // null.
        items.add(new AppboxEventItem("uuid", couponUuid));
        items.add(new AppboxEventItem("name", couponName));
        if (couponStoreUuid != null) {
            items.add(new AppboxEventItem("storeUuid", couponStoreUuid));
        }
        if (couponStoreName != null) {
            items.add(new AppboxEventItem("storeName", couponStoreName));
        }
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.COUPON);
    }

    /**
     * クーポン一覧を画面表示した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean listAppear(Context context) {
        final String eventName = "_S.coupon.list.appear";
        // The coupon list screen carries no values, so null is passed.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.COUPON);
    }

    /**
     * クーポン一覧の画面が非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean listDisappear(Context context) {
        final String eventName = "_S.coupon.list.disappear";
        // Sent independently of listAppear; no pairing is enforced here.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.COUPON);
    }

    /**
     * クーポンのお気に入りを解除した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param couponUuid クーポンUUID
     * @param couponName クーポン名
     * @param couponStoreUuid クーポンが使える店舗のUUID
     * @param couponStoreName クーポンが使える店舗名
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean unfavorite(Context context, String couponUuid, String couponName, String couponStoreUuid, String couponStoreName) {
        final String eventName = "_S.coupon.unfavorite";
        final List<AppboxEventItem> items = new ArrayList<>();
        // unfavorite mirrors favorite field for field, so the two can be matched on uuid.
        items.add(new AppboxEventItem("uuid", couponUuid));
        items.add(new AppboxEventItem("name", couponName));
        if (couponStoreUuid != null) {
            items.add(new AppboxEventItem("storeUuid", couponStoreUuid));
        }
        if (couponStoreName != null) {
            items.add(new AppboxEventItem("storeName", couponStoreName));
        }
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.COUPON);
    }
}
