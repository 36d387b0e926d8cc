/*
 * Static entry points that build catalog requests and run them through AppboxClient.execute. For
 * goods lists and goods details, the bool resource checked by FavoriteSdkHelper decides whether
 * the caller's callback is wrapped in a favorite callback. That wrapper looks up favorite IDs and
 * sets isFavorite on the response before handing it on, while an unwrapped callback receives the
 * raw response. The ID-array lookup is never wrapped, so its results carry no favorite marking.
 */
package jp.quavalor.appbox.catalog.sdk;

import android.content.Context;

import jp.quavalor.appbox.catalog.sdk.manager.FavoriteSdkHelper;
import jp.quavalor.appbox.catalog.sdk.manager.GoodsDetailFavoriteCallback;
import jp.quavalor.appbox.catalog.sdk.manager.GoodsListFavoriteCallback;
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse;
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsListResponse;
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogListApiParameters;
import jp.quavalor.appbox.catalog.sdk.net.CatalogGoodsByIdsRequest;
import jp.quavalor.appbox.catalog.sdk.net.CatalogGoodsDetailRequest;
import jp.quavalor.appbox.catalog.sdk.net.CatalogGoodsListRequest;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;

/**
 * カタログ商品を取得するクラス
 * - カタログ商品一覧取得
 * - カタログ商品詳細取得
 * - カタログ取得 商品一覧取得一括サービス
 */
@SuppressWarnings("unused")
final public class AppboxCatalogClient {

    public static String getSdkVersion() {
        return "2.0.0";
    }

    /**
     * おすすめ商品一覧を取得する
     *
     * @param context  呼び出し元Activityのコンテキスト
     * @param callback 結果の受け取り
     */
    public static void getCatalogGoodsList(Context context, AppboxCatalogListApiParameters param, final AppboxAsyncCallback<AppboxCatalogGoodsListResponse> callback) {
        // The resource is read on every call, so the choice follows the app's current resources,
        // and a missing resource makes isFavoriteSdkEnabled throw before any request is sent.
        if (FavoriteSdkHelper.isFavoriteSdkEnabled(context)) {
            AppboxClient.execute(new CatalogGoodsListRequest(context, param), new GoodsListFavoriteCallback(context, callback));
        } else {
            AppboxClient.execute(new CatalogGoodsListRequest(context, param), callback);
        }
    }

    /**
     * カタログ商品詳細を取得する
     *
     * @param context  呼び出し元Activityのコンテキスト
     * @param callback 結果の受け取り
     */
    public static void getCatalogGoodsDetail(Context context, int goodsId, final AppboxAsyncCallback<AppboxCatalogGoodsDetailResponse> callback) {
        if (FavoriteSdkHelper.isFavoriteSdkEnabled(context)) {
            // The wrapper passes request errors straight through and, on success, delays the
            // caller's onComplete until the favorite lookup ends.
            AppboxClient.execute(new CatalogGoodsDetailRequest(context, goodsId), new GoodsDetailFavoriteCallback(context, callback));
        } else {
            AppboxClient.execute(new CatalogGoodsDetailRequest(context, goodsId), callback);
        }
    }

    /**
     * おすすめ商品一覧（ID配列指定）を取得する
     *
     * @param context  呼び出し元Activityのコンテキスト
     * @param idList   指定するIDの配列
     * @param callback 結果の受け取り
     */
    public static void getCommonList(Context context, String[] idList, AppboxAsyncCallback<AppboxCommonListResponse> callback) {
        AppboxClient.execute(new CatalogGoodsByIdsRequest(context, idList), callback);
    }
}
