/*
 * Static entry points that queue tracking events for video screens under the "_S.content." prefix,
 * each tagged with SdkModule.CONTENT. Every method builds an event name and an optional parameter
 * string and returns the boolean from EventTracking.addEventTracking. Id-based events send one
 * contentId value, and list screens send null parameters. search is the one method whose number of
 * parameters depends on its input: it numbers each keyword into its own key. Nothing is stored
 * between calls.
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
 * 動画のイベントトラッキングクラス
 */
final public class AppboxTrackEventContent {

    /**
     * 動画が画面表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param contentId 動画ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean appear(Context context, int contentId) {
        final String eventName = "_S.content.appear";
        // contentId is sent as decimal text, for example 105 becomes "105".
        final String params = EventTracking.makeEventParam("contentId", String.valueOf(contentId));
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CONTENT);
    }

    /**
     * 動画が画面が消えた場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param contentId 動画ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean disappear(Context context, int contentId) {
        final String eventName = "_S.content.disappear";
        final String params = EventTracking.makeEventParam("contentId", String.valueOf(contentId));
        // The result of queueing is returned directly; callers see false when the event could not
        // be queued.
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CONTENT);
    }

    /**
     * 動画をお気に入りに登録した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param contentId 動画ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean favorite(Context context, int contentId) {
        final String eventName = "_S.content.favorite";
        final List<AppboxEventItem> items = new ArrayList<>();
        // favorite and unfavorite build a one-element item list instead of calling makeEventParam,
        // though both carry only contentId.
        items.add(new AppboxEventItem("contentId", String.valueOf(contentId)));
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CONTENT);
    }

    /**
     * 動画一覧を画面表示した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean listAppear(Context context) {
        final String eventName = "_S.content.list.appear";
        // No parameters for the list screen, so null is passed in place of a parameter string.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.CONTENT);
    }

    /**
     * 動画一覧の画面が非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean listDisappear(Context context) {
        final String eventName = "_S.content.list.disappear";
        // Paired with listAppear by event name only; nothing here checks that listAppear was sent
        // first.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.CONTENT);
    }

    /**
     * 動画を検索した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param searchWordList 検索キーワードリスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean search(Context context, List<String> searchWordList) {
    final String eventName = "_S.content.search";
        final List<AppboxEventItem> items = new ArrayList<>();
        // Keys are numbered from 1, not 0, so the first keyword is sent under "searchWord1".
        int sequentialNumber = 1;
        // Iterating a null list throws NullPointerException before anything is queued; an empty
        // list leaves items empty and buildEventValues still runs.
        for (String item : searchWordList) {
            // Locale.US keeps the %d digits ASCII whatever the device locale is; for the list
            // ["red","shoes"] the keys are "searchWord1" and "searchWord2".
            final String key = String.format(Locale.US, "searchWord%d", sequentialNumber);
            // Each keyword is stored as given, so a null or duplicate entry still takes its own
            // numbered key.
            items.add(new AppboxEventItem(key, item));
            // 順番カウントアップ
            sequentialNumber++;
        }
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CONTENT);
    }

    /**
     * 動画分類を選択して動画一覧を表示させた場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param categoryId カテゴリーID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean tabActive(Context context, int categoryId) {
        final String eventName = "_S.content.tab.active";
        // categoryId is converted to text the same way as contentId.
        final String params = EventTracking.makeEventParam("categoryId", String.valueOf(categoryId));
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CONTENT);
    }

    /**
     * 動画のお気に入りを解除した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param contentId 動画ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean unfavorite(Context context, int contentId) {
        final String eventName = "_S.content.unfavorite";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("contentId", String.valueOf(contentId)));
        // Same single contentId pair as favorite; only the event name tells the two actions apart.
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CONTENT);
    }
}
