/*
 * Static entry points that queue member-card events under the "_S.membercard." prefix, tagged with
 * SdkModule.MEMBERCARD. All events send null parameters except a menu tap, which sends the menu's
 * display name. Brighten and unbrighten are separate events, and nothing here tracks whether the
 * card is currently brightened. Each method returns the boolean from
 * EventTracking.addEventTracking.
 */
package jp.quavalor.appbox.marketing.sdk.tracking;

import android.content.Context;

import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.event.SdkModule;

/**
 * 会員証のイベントトラッキングクラス
 */
final public class AppboxTrackEventMembercard {

    /**
     * 会員証が表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean appear(Context context) {
        final String eventName = "_S.membercard.appear";
        // The card screen carries no values, so null is passed.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.MEMBERCARD);
    }

    /**
     * 会員証を明るくした場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean brighten(Context context) {
        final String eventName = "_S.membercard.brighten";
        // No brightness state is kept, so repeated brighten calls each queue their own event.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.MEMBERCARD);
    }

    /**
     * 会員証が非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean disappear(Context context) {
        final String eventName = "_S.membercard.disappear";
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.MEMBERCARD);
    }

    /**
     * メニューがタップされた場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param displayName メニュー表示名
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean menuTap(Context context, String displayName) {
        final String eventName = "_S.membercard.menu.tap";
        // displayName is passed as given, with no null or empty check.
        final String params = EventTracking.makeEventParam("displayName", displayName);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.MEMBERCARD);
    }

    /**
     * 明るくされた会員証を戻した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean unbrighten(Context context) {
        final String eventName = "_S.membercard.unbrighten";
        // Queued independently of brighten; nothing checks the order of the two calls.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.MEMBERCARD);
    }
}
