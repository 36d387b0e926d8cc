/*
 * Static entry points that turn catalog screen and product actions into queued tracking events
 * under the "_S.catalog." event-name prefix. Each method fixes its event name and builds an
 * optional parameter string from its arguments. It then hands the name, the parameters and
 * SdkModule.CATALOG to EventTracking.addEventTracking and returns that call's boolean unchanged.
 * Single-value events use makeEventParam, while favorite, unfavorite and itemTap collect
 * AppboxEventItem key/value pairs and serialize them with buildEventValues. The class keeps no
 * state, so its methods can be called in any order and from any screen.
 */
package jp.quavalor.appbox.marketing.sdk.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.event.SdkModule;

/**
 * カタログのイベントトラッキングクラス
 */
final public class AppboxTrackEventCatalog {

    /**
     * 商品が画面表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param goodsId 商品ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean appear(Context context, int goodsId) {
        final String eventName = "_S.catalog.appear";
        // The int id becomes its decimal text before it is used as the value, so goodsId 42 is
        // sent as "42" and a negative id keeps its minus sign.
        final String params = EventTracking.makeEventParam("goodsId", String.valueOf(goodsId));
        // The boolean from addEventTracking is returned as is, so a false here reports a failure
        // to queue the event, not a check made in this class.
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CATALOG);
    }

    /**
     * 商品が画面が消えた場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param goodsId 商品ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean disappear(Context context, int goodsId) {
        final String eventName = "_S.catalog.disappear";
        // Same key and conversion as appear, so an appear/disappear pair for one product carries
        // identical parameters and differs only in event name.
        final String params = EventTracking.makeEventParam("goodsId", String.valueOf(goodsId));
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CATALOG);
    }

    /**
     * 商品をお気に入りに登録した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param goodsId 商品ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean favorite(Context context, int goodsId) {
        final String eventName = "_S.catalog.favorite";
        // Even with a single pair, favorite goes through the item-list path rather than
        // makeEventParam, so any extra field for this event belongs in this list before
        // buildEventValues runs.
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("goodsId", String.valueOf(goodsId)));
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CATALOG);
    }

    /**
     * 商品のアイテムがタップされた場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param goodsId 商品ID
     * @param goodsItemId アイテムID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean itemTap(Context context, int goodsId, int goodsItemId) {
        final String eventName = "_S.catalog.item.tap";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("goodsId", String.valueOf(goodsId)));
        // Pairs are serialized in insertion order: for goodsId 7 and goodsItemId 3 the list holds
        // ("goodsId","7") then ("goodsItemId","3").
        items.add(new AppboxEventItem("goodsItemId", String.valueOf(goodsItemId)));
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CATALOG);
    }

    /**
     * 商品の一覧を画面表示した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean listAppear(Context context) {
        final String eventName = "_S.catalog.list.appear";
        // List screens carry no values, so null stands in for the parameter string.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.CATALOG);
    }

    /**
     * 商品の一覧の画面が非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean listDisappear(Context context) {
        final String eventName = "_S.catalog.list.disappear";
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.CATALOG);
    }

    /**
     * 商品を検索した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param searchWord 検索ワード
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean search(Context context, String searchWord) {
        final String eventName = "_S.catalog.search";
        // searchWord is passed through exactly as given, with no null or empty check in this
        // method.
        final String params = EventTracking.makeEventParam("searchWord", searchWord);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CATALOG);
    }

    /**
     * 商品分類を選択して商品一覧を表示させた場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param categoryId カテゴリーID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean tabActive(Context context, int categoryId) {
        final String eventName = "_S.catalog.tab.active";
        // categoryId is converted like goodsId, so category 0 is sent as "0" rather than being
        // dropped.
        final String params = EventTracking.makeEventParam("categoryId", String.valueOf(categoryId));
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CATALOG);
    }

    /**
     * 商品のお気に入りを解除した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param goodsId 商品ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean unfavorite(Context context, int goodsId) {
        final String eventName = "_S.catalog.unfavorite";
        final List<AppboxEventItem> items = new ArrayList<>();
        // Identical to favorite apart from the event name, so the two events can be matched on the
        // same goodsId value.
        items.add(new AppboxEventItem("goodsId", String.valueOf(goodsId)));
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.CATALOG);
    }
}
