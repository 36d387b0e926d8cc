/*
 * Static entry points that queue events for the favorites screen under the "_S.favorite." prefix,
 * each tagged with SdkModule.FAVORITE. Screen show and hide send no parameters. A row tap sends
 * the object id string, and a tab selection sends the category id as text. Each method returns the
 * boolean from EventTracking.addEventTracking and keeps no state.
 */
package jp.quavalor.appbox.marketing.sdk.tracking;

import android.content.Context;

import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.event.SdkModule;

/**
 * お気に入りのイベントトラッキングクラス
 */
final public class AppboxTrackEventFavorite {

    /**
     * お気に入りの画面が表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean appear(Context context) {
        final String eventName = "_S.favorite.appear";
        // No values accompany the screen event, so the parameter string is null.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.FAVORITE);
    }

    /**
     * お気に入りの画面が非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean disappear(Context context) {
        final String eventName = "_S.favorite.disappear";
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.FAVORITE);
    }

    /**
     * お気に入りの対象をタップした場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param objectId オブジェクトID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean rowTap(Context context, String objectId) {
        final String eventName = "_S.favorite.row.tap";
        // objectId is a String and is passed as given, with no null or empty check, unlike the int
        // ids used elsewhere.
        final String params = EventTracking.makeEventParam("objectId", objectId);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.FAVORITE);
    }

    /**
     * お気に入りのタブを選択して一覧表示が実行された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param categoryId カテゴリーID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean tabActive(Context context, int categoryId) {
        final String eventName = "_S.favorite.tab.active";
        // categoryId 3 is sent as "3"; zero and negative values are sent too.
        final String params = EventTracking.makeEventParam("categoryId", String.valueOf(categoryId));
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.FAVORITE);
    }
}
