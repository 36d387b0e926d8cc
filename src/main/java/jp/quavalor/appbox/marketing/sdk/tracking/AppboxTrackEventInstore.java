/*
 * Static entry points that queue in-store events under the "_S.instore." prefix, tagged with
 * SdkModule.INSTORE. All three methods send a single storeId value built with makeEventParam and
 * differ only in event name. Each returns the boolean from EventTracking.addEventTracking.
 */
package jp.quavalor.appbox.marketing.sdk.tracking;

import android.content.Context;

import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.event.SdkModule;

/**
 * インストアのイベントトラッキングクラス
 */
final public class AppboxTrackEventInstore {

    /**
     * インストア画面が表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param storeId 店舗ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean appear(Context context, int storeId) {
        final String eventName = "_S.instore.appear";
        // storeId is sent as decimal text, for example 12 becomes "12".
        final String params = EventTracking.makeEventParam("storeId", String.valueOf(storeId));
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.INSTORE);
    }

    /**
     * インストアをスキップした場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param storeId 店舗ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean skip(Context context, int storeId) {
        final String eventName = "_S.instore.skip";
        final String params = EventTracking.makeEventParam("storeId", String.valueOf(storeId));
        // Same parameter as appear, so a skip can be matched to the store screen shown by its
        // storeId.
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.INSTORE);
    }

    /**
     * インストアのメニューを使った場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param storeId 店舗ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean use(Context context, int storeId) {
        final String eventName = "_S.instore.use";
        final String params = EventTracking.makeEventParam("storeId", String.valueOf(storeId));
        // Return value is the queueing result from addEventTracking, passed through unchanged.
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.INSTORE);
    }
}
