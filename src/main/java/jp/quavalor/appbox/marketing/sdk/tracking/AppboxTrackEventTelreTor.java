/*
 * Static entry points that queue free-layout events under the "_S.telretor." prefix, tagged with
 * SdkModule.FREE_LAYOUT. The block-tap, layout and tab methods always send layoutId and screenCode
 * and add further pairs per event. Shared key constants keep the key spelling the same across
 * methods. screenPattern is added only when TextUtils.isEmpty is false, so both null and "" leave
 * it out. appear and disappear send only screenCode through makeEventParam, and every method
 * returns the boolean from EventTracking.addEventTracking.
 */
package jp.quavalor.appbox.marketing.sdk.tracking;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.event.SdkModule;

/**
 * フリーレイアウトのイベントトラッキングクラス
 */
final public class AppboxTrackEventTelreTor {

    /**
     * Key names shared by several methods are kept as constants so every event spells them the
     * same way.
     */
    private static final String LAYOUT_ID = "layoutId";
    private static final String SCREEN_CODE = "screenCode";
    private static final String SCREEN_PATTERN = "screenPattern";
    /**
     * TAB_NAME is used only by tabActive.
     */
    private static final String TAB_NAME = "tabName";
    /**
     * TARGET is used only by dynamicBlockTap.
     */
    private static final String TARGET = "target";

    /**
     * スワイプブロックがタップされた場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param layoutId レイアウトID
     * @param screenCode スクリーンコード
     * @param screenPattern 表示パターン
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean carouselBlockTap(Context context, int layoutId, String screenCode, String screenPattern) {
        final String eventName = "_S.telretor.carouselBlock.tap";
        final List<AppboxEventItem> items = new ArrayList<>();
        // layoutId is converted to decimal text, for example 21 becomes "21".
        items.add(new AppboxEventItem(LAYOUT_ID, String.valueOf(layoutId)));
        // screenCode is added unconditionally, even when null or empty.
        items.add(new AppboxEventItem(SCREEN_CODE, screenCode));
        // TextUtils.isEmpty is true for null and for a zero-length string, so screenPattern "" is
        // skipped here, whereas the coupon methods skip only null.
        if (!TextUtils.isEmpty(screenPattern)) {
            // nullまたは空ではない場合のみ
            items.add(new AppboxEventItem(SCREEN_PATTERN, screenPattern));
        }
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.FREE_LAYOUT);
    }

    /**
     * フリーレイアウト一覧が画面表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param layoutId レイアウトID
     * @param screenCode スクリーンコード
     * @param screenPattern 表示パターン
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean layoutFixed(Context context, int layoutId, String screenCode, String screenPattern) {
        final String eventName = "_S.telretor.layoutFixed";
        final List<AppboxEventItem> items = new ArrayList<>();
        // Same three-field layout as carouselBlockTap: layoutId, screenCode, then screenPattern
        // only when it is non-empty.
        items.add(new AppboxEventItem(LAYOUT_ID, String.valueOf(layoutId)));
        items.add(new AppboxEventItem(SCREEN_CODE, screenCode));
        if (!TextUtils.isEmpty(screenPattern)) {
            // nullまたは空ではない場合のみ
            items.add(new AppboxEventItem(SCREEN_PATTERN, screenPattern));
        }
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.FREE_LAYOUT);
    }

    /**
     * 静的ブロックがタップされた場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param layoutId レイアウトID
     * @param screenCode スクリーンコード
     * @param screenPattern 表示パターン
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean staticBlockTap(Context context, int layoutId, String screenCode, String screenPattern) {
        final String eventName = "_S.telretor.staticBlock.tap";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem(LAYOUT_ID, String.valueOf(layoutId)));
        // Static block taps use the carousel layout unchanged apart from the event name.
        items.add(new AppboxEventItem(SCREEN_CODE, screenCode));
        if (!TextUtils.isEmpty(screenPattern)) {
            // nullまたは空ではない場合のみ
            items.add(new AppboxEventItem(SCREEN_PATTERN, screenPattern));
        }
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.FREE_LAYOUT);
    }

    /**
     * フリーレイアウトのタブが選択されて一覧表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param layoutId レイアウトID
     * @param screenCode スクリーンコード
     * @param tabName タブ名
     * @param screenPattern 表示パターン
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean tabActive(Context context, int layoutId, String screenCode, String tabName, String screenPattern) {
        final String eventName = "_S.telretor.tab.active";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem(LAYOUT_ID, String.valueOf(layoutId)));
        items.add(new AppboxEventItem(SCREEN_CODE, screenCode));
        // tabName is added unconditionally and sits before screenPattern, so the order is
        // layoutId, screenCode, tabName, then screenPattern when present.
        items.add(new AppboxEventItem(TAB_NAME, tabName));
        if (!TextUtils.isEmpty(screenPattern)) {
            // nullまたは空ではない場合のみ
            items.add(new AppboxEventItem(SCREEN_PATTERN, screenPattern));
        }
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.FREE_LAYOUT);
    }

    /**
     * フリーレイアウトが表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param screenCode スクリーンコード
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean appear(Context context, String screenCode) {
        final String eventName = "_S.telretor.appear";
        // appear sends only screenCode, as a single parameter from makeEventParam.
        final String params =  EventTracking.makeEventParam(SCREEN_CODE, screenCode);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.FREE_LAYOUT);
    }

    /**
     * フリーレイアウトが非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param screenCode スクリーンコード
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean disappear(Context context, String screenCode) {
        final String eventName = "_S.telretor.disappear";
        // Same single screenCode parameter as appear, so show and hide can be matched by screen.
        final String params =  EventTracking.makeEventParam(SCREEN_CODE, screenCode);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.FREE_LAYOUT);
    }

    /**
     * 動的ブロックがタップされた場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param layoutId レイアウトID
     * @param screenCode スクリーンコード
     * @param target ターゲット
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean dynamicBlockTap(Context context, int layoutId, String screenCode, String target) {
        final String eventName ="_S.telretor.dynamicBlock.tap";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem(LAYOUT_ID, String.valueOf(layoutId)));
        items.add(new AppboxEventItem(SCREEN_CODE, screenCode));
        // target is added unconditionally, and this event has no screenPattern field at all.
        items.add(new AppboxEventItem(TARGET, target));
        final String params = EventTracking.buildEventValues(items);
        // Returns the queueing result for the dynamic block tap.
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.FREE_LAYOUT);
    }
}
