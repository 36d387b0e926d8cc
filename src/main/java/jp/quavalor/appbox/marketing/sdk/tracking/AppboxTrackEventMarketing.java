/*
 * Static entry points that queue events for delivered messages: detail screen show and hide, URL
 * opens from the detail screen, list screen show and hide, and push-notification opens. Unlike the
 * other tracking classes, these calls use the three-argument form of
 * EventTracking.addEventTracking with no SdkModule. Message events always carry messageId and add
 * patternId only when it is non-zero. A fixed "src" value records where an open came from. Each
 * method returns the queueing boolean, and no state is kept.
 */
package jp.quavalor.appbox.marketing.sdk.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;

/**
 * マーケティングのイベントトラッキングクラス
 */
final public class AppboxTrackEventMarketing {

    /**
     * 詳細画面でURLを開く場合のイベントトラッキングを行います(<b>ボタン</b>を利用した場合)
     * @param context アプリコンテキスト
     * @param messageId メッセージID
     * @param patternId パターンID
     * @param url 開くURL
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean openUrlButton(Context context, long messageId, long patternId, String url) {
        final String eventName = "_S.detail.openUrl";
        final List<AppboxEventItem> items = new ArrayList<>();
        // messageId is always included, even when it is 0; only patternId has a zero check.
        items.add(new AppboxEventItem("messageId", String.valueOf(messageId)));
        // Button and link opens share the event name "_S.detail.openUrl", so this "src" value is
        // the only field that tells them apart.
        items.add(new AppboxEventItem("src", "button"));
        // url is added unconditionally, so a null url still produces a pair.
        items.add(new AppboxEventItem("url", url));
        // patternId 0 means no pattern: messageId 8 with patternId 0 gives three pairs (messageId,
        // src, url), while patternId 5 adds a fourth pair "patternId"="5" at the end.
        if (patternId != 0) {
            // パターンIDが0以外の場合のみ追加
            items.add(new AppboxEventItem("patternId", String.valueOf(patternId)));
        }
        final String params = EventTracking.buildEventValues(items);
        // No SdkModule argument is passed, so this goes through the three-argument overload.
        return EventTracking.addEventTracking(context, eventName, params);
    }

    /**
     * 詳細画面でURLを開く場合のイベントトラッキングを行います(HTML内の<b>リンク</b>を利用した場合)
     * @param context アプリコンテキスト
     * @param messageId メッセージID
     * @param patternId パターンID
     * @param url 開くURL
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean openUrlHtml(Context context, long messageId, long patternId, String url) {
        final String eventName = "_S.detail.openUrl";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("messageId", String.valueOf(messageId)));
        // Same layout as openUrlButton except "src" is "link".
        items.add(new AppboxEventItem("src", "link"));
        items.add(new AppboxEventItem("url", url));
        if (patternId != 0) {
            // パターンIDが0以外の場合のみ追加
            items.add(new AppboxEventItem("patternId", String.valueOf(patternId)));
        }
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params);
    }

    /**
     * 配信された詳細の画面表示イベントのイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param messageId メッセージID
     * @param patternId パターンID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean detailAppear(Context context, long messageId, long patternId) {
        final String eventName = "_S.detail.appear";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("messageId", String.valueOf(messageId)));
        // For the detail screen the list holds messageId alone, or messageId then patternId when
        // patternId is non-zero.
        if (patternId != 0) {
            // パターンIDが0以外の場合のみ追加
            items.add(new AppboxEventItem("patternId", String.valueOf(patternId)));
        }
        final String params = EventTracking.buildEventValues(items);
        // Three-argument overload again, with no module attached.
        return EventTracking.addEventTracking(context, eventName, params);
    }

    /**
     * 配信された詳細の画面非表示イベントのイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param messageId メッセージID
     * @param patternId パターンID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean detailDisappear(Context context, long messageId, long patternId) {
        final String eventName = "_S.detail.disappear";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("messageId", String.valueOf(messageId)));
        if (patternId != 0) {
            // パターンIDが0以外の場合のみ追加
            items.add(new AppboxEventItem("patternId", String.valueOf(patternId)));
        }
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params);
    }

    /**
     * 配信の一覧イベントの画面表示イベントのイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean listAppear(Context context) {
        final String eventName = "_S.list.appear";
        // The message list screen carries no values, so null is passed with no module.
        return EventTracking.addEventTracking(context, eventName, null);
    }

    /**
     * 配信の一覧イベントの画面非表示イベントのイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean listDisappear(Context context) {
        final String eventName = "_S.list.disappear";
        // Not tied to listAppear here; each call queues its own event.
        return EventTracking.addEventTracking(context, eventName, null);
    }

    /**
     * プッシュ通知オープンイベントのイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param messageId メッセージID
     * @param patternId パターンID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean pushOpen(Context context, long messageId, long patternId) {
        final String eventName = "_S.push.open";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("messageId", String.valueOf(messageId)));
        // "notification" marks the push-open source, parallel to "button" and "link" in the URL
        // events.
        items.add(new AppboxEventItem("src", "notification"));
        if (patternId != 0) {
            // パターンIDが0以外の場合のみ追加
            items.add(new AppboxEventItem("patternId", String.valueOf(patternId)));
        }
        final String params = EventTracking.buildEventValues(items);
        // Returns the queueing result for the push open.
        return EventTracking.addEventTracking(context, eventName, params);
    }
}
