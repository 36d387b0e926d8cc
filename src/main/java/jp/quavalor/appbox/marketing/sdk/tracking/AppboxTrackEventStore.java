/*
 * Static entry points that queue store events under the "_S.store." prefix, tagged with
 * SdkModule.STORE. They cover the store screen, its list, map, search and area-selection screens,
 * item taps, favorites and searches. Id-based events build an AppboxEventItem list and serialize
 * it with buildEventValues, and text search uses makeEventParam. Screen show and hide events send
 * null. areaSearch is the one method with an optional field: cityCode is left out when null. Each
 * method returns the boolean from EventTracking.addEventTracking, and no state is kept.
 */
package jp.quavalor.appbox.marketing.sdk.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.event.SdkModule;

/**
 * 店舗のイベントトラッキングクラス
 */
final public class AppboxTrackEventStore {

    /**
     * エリア選択から店舗検索した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param cityCode 市区町村コード(市区町村未選択の場合はNULL)
     * @param prefectureCode 都道府県コード
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean areaSearch(Context context, String cityCode, String prefectureCode) {
        final String eventName = "_S.store.area.search";
        final List<AppboxEventItem> items = new ArrayList<>();
        // Only null is filtered, so an empty cityCode is still sent. When present, cityCode comes
        // before prefectureCode in the list.
        if (cityCode != null) {
            // 市区町村コードがnullの場合は追加しない
            items.add(new AppboxEventItem("cityCode", cityCode));
        }
        // prefectureCode is added unconditionally: cityCode null with prefectureCode "13" gives
        // one pair, and cityCode "131" with "13" gives two pairs, cityCode first.
        items.add(new AppboxEventItem("prefectureCode", prefectureCode));
        // The serialized order follows the list order set above.
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.STORE);
    }

    /**
     * 店舗が画面表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param storeId 店舗ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean appear(Context context, int storeId) {
        final String eventName = "_S.store.appear";
        final List<AppboxEventItem> items = new ArrayList<>();
        // The store screen sends storeId through the item-list path, while the in-store events
        // send the same key through makeEventParam.
        items.add(new AppboxEventItem("storeId", String.valueOf(storeId)));
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.STORE);
    }

    /**
     * 店舗のエリア選択が表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean areaAppear(Context context) {
        final String eventName = "_S.store.area.appear";
        // The area-selection screen carries no values, so null is passed.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.STORE);
    }

    /**
     * 店舗のエリア選択が非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean areaDisappear(Context context) {
        final String eventName = "_S.store.area.disappear";
        // Paired with areaAppear by name only; no ordering is enforced.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.STORE);
    }

    /**
     * 店舗が画面非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param storeId 店舗ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean disappear(Context context, int storeId) {
        final String eventName = "_S.store.disappear";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("storeId", String.valueOf(storeId)));
        // Same storeId pair as appear, so show and hide for one store share parameters.
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.STORE);
    }

    /**
     * 店舗をお気に入りに登録した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param storeId 店舗ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean favorite(Context context, int storeId) {
        final String eventName = "_S.store.favorite";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("storeId", String.valueOf(storeId)));
        // favorite sends the one storeId pair, converted to decimal text.
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.STORE);
    }

    /**
     * 店舗の商品のアイテムがタップされた場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param storeId 店舗ID
     * @param storeItemId アイテムID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean itemTap(Context context, int storeId, int storeItemId) {
        final String eventName = "_S.store.item.tap";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("storeId", String.valueOf(storeId)));
        // Pairs go in as storeId then storeItemId: store 4 and item 9 give ("storeId","4") then
        // ("storeItemId","9").
        items.add(new AppboxEventItem("storeItemId", String.valueOf(storeItemId)));
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.STORE);
    }

    /**
     * 店舗の一覧を画面表示した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean listAppear(Context context) {
        final String eventName = "_S.store.list.appear";
        // The list screen sends null parameters.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.STORE);
    }

    /**
     * 店舗の一覧の画面が非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean listDisappear(Context context) {
        final String eventName = "_S.store.list.disappear";
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.STORE);
    }

    /**
     * 店舗のMAPが表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean mapAppear(Context context) {
        final String eventName = "_S.store.map.appear";
        // Map show and hide carry no values.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.STORE);
    }

    /**
     * 店舗のMAPが非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean mapDisappear(Context context) {
        final String eventName = "_S.store.map.disappear";
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.STORE);
    }

    /**
     * エリアのMAPから店舗検索した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean mapSearch(Context context) {
        final String eventName = "_S.store.map.search";
        // A search from the map sends no parameters, unlike areaSearch, which sends area codes.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.STORE);
    }

    /**
     * 店舗を検索した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param searchValue 検索ワード
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean search(Context context, String searchValue) {
        // The event name ends in "search.search", which sets it apart from "search.appear" and
        // "search.disappear" under the same prefix.
        final String eventName = "_S.store.search.search";
        // searchValue is passed through as given, with no null or empty check.
        final String params = EventTracking.makeEventParam("searchValue", searchValue);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.STORE);
    }

    /**
     * 店舗の検索画面が表示された場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean searchAppear(Context context) {
        final String eventName = "_S.store.search.appear";
        // The search screen events carry no values.
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.STORE);
    }

    /**
     * 店舗の検索画面が非表示になった場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean searchDisappear(Context context) {
        final String eventName = "_S.store.search.disappear";
        return EventTracking.addEventTracking(context, eventName, null, SdkModule.STORE);
    }

    /**
     * 店舗をお気に入り解除した場合のイベントトラッキングを行います
     * @param context アプリコンテキスト
     * @param storeId 店舗ID
     * @return 発行待ち行列作成に成功した場合true、失敗した場合false
     */
    public static boolean unfavorite(Context context, int storeId) {
        final String eventName = "_S.store.unfavorite";
        final List<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("storeId", String.valueOf(storeId)));
        // unfavorite mirrors favorite's single storeId pair; only the event name differs.
        final String params = EventTracking.buildEventValues(items);
        return EventTracking.addEventTracking(context, eventName, params, SdkModule.STORE);
    }
}
