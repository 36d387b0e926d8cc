/*
 * Static entry points that queue app-start events, tagged with SdkModule.STARTUP: the
 * forced-update dialog being shown and its OK and skip buttons, the splash screen, and each
 * tutorial page. The three forced-update methods send the same two pairs, the server version and
 * the force flag, and differ only in event name. Tutorial pages put the page number in the event
 * name itself and send no parameters. Each method returns the boolean from
 * EventTracking.addEventTracking.
 */
package jp.quavalor.appbox.marketing.sdk.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.event.SdkModule;

/**
 * アプリ起動のイベントトラッキングクラス
 */
final public class AppboxTrackEventStartup {

    /**
     * 強制アップデートが表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param version サーバー上の配信バージョン
     * @param forceFlag 強制アップデート状態
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean forceUpdateAppear(Context context, String version, boolean forceFlag) {
        final String eventName = "_S.forceUpdate.appear";
        final List<AppboxEventItem> items = new ArrayList<>();
        // version is added as given, so a null version still yields a pair.
        items.add(new AppboxEventItem("version", version));
        // The key is spelled "forceFrag" exactly, and String.valueOf turns the boolean into "true"
        // or "false".
        items.add(new AppboxEventItem("forceFrag", String.valueOf(forceFlag)));
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.STARTUP);
    }

    /**
     * 強制アップデート時のOKを選択した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param version サーバー上の配信バージョン
     * @param forceFlag 強制アップデート状態
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean forceUpdateButtonOkClick(Context context, String version, boolean forceFlag) {
        final String eventName = "_S.forceUpdate.buttonOk.click";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("version", version));
        // Same pairs as forceUpdateAppear, so the show and button events for one dialog carry
        // matching values.
        items.add(new AppboxEventItem("forceFrag", String.valueOf(forceFlag)));
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.STARTUP);
    }

    /**
     * 強制アップデート時のスキップを選択した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param version サーバー上の配信バージョン
     * @param forceFlag 強制アップデート状態
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean forceUpdateButtonSkipClick(Context context, String version, boolean forceFlag) {
        final String eventName = "_S.forceUpdate.buttonSkip.click";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("version", version));
        // Skip shares the version and flag layout with OK; only the event name differs.
        items.add(new AppboxEventItem("forceFrag", String.valueOf(forceFlag)));
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.STARTUP);
    }

    /**
     * スプラッシュが表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean splashAppear(Context context) {
        final String eventName = "_S.splash.appear";
        // No values accompany the splash event, so null is passed.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.STARTUP);
    }

    /**
     * チュートリアル画面が表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param order チュートリアル画面順序
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean tutorialPageAppear(Context context, int order) {
        // The page number becomes part of the event name: order 2 gives
        // "_S.tutorial.page_2.appear" and order -1 gives "_S.tutorial.page_-1.appear". Locale.US
        // keeps the digits ASCII.
        final String eventName = String.format(Locale.US, "_S.tutorial.page_%d.appear", order);
        // Parameters are null because the page number is already in the name.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.STARTUP);
    }
}
