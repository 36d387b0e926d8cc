package jp.quavalor.appbox.catalog.sdk;

import android.content.Context;

import jp.quavalor.appbox.catalog.sdk.manager.FavoriteSdkHelper;
import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCatalog;

/**
 * カタログ商品のお気に入りクライアント
 * - カタログ商品のお気に入り追加
 * - カタログ商品のお気に入り削除
 */
public class AppboxCatalogFavoriteClient {
    /**
     * カタログ商品のお気に入り追加用。
     *
     * @param context    呼び出し元Activity(AppCompatActivity or FragmentActivity)のコンテキスト
     * @param catalogIds 入れる商品ID。
     */
    public static void addFavorite(Context context, int catalogIds) {
        // The integer ID is sent as a string, the same form the favorite markers compare against.
        // Null is passed as the last argument, so the caller gets no result to wait on.
        AppboxCoreFavoriteUtil.addFavorite(context, String.valueOf(catalogIds), FavoriteTypes.CATALOG, null);
        // Tracking is sent whatever the outcome of the favorite request.
        AppboxTrackEventCatalog.favorite(context, catalogIds);
    }

    /**
     * カタログ商品お気に入りの状態取得
     *
     * @param context  呼び出し元Activity(AppCompatActivity or FragmentActivity)のコンテキスト
     * @param goodsId  取得する商品ID。
     * @param callback 結果を受け取るコールバック。商品がお気に入りに入っている場合はtrue
     */
    public static void checkFavoriteStatus(Context context, int goodsId, final AppboxAsyncCallback<Boolean> callback) {
        // The helper reports an SdkDependencyError if the favorite SDK cannot be reached.
        FavoriteSdkHelper.checkFavorite(context, goodsId, callback);
    }

    /**
     * カタログ商品のお気に入り削除用
     *
     * @param context    呼び出し元Activity（AppCompatActivity or FragmentActivity）のコンテキスト
     * @param catalogIds 消す商品ID
     */
    public static void deleteFavorite(Context context, int catalogIds) {
        // Uses the same string form of the ID as addFavorite, so the delete targets the same
        // entry.
        AppboxCoreFavoriteUtil.deleteFavorite(context, String.valueOf(catalogIds), FavoriteTypes.CATALOG, null);
        AppboxTrackEventCatalog.unfavorite(context, catalogIds);
    }

    /**
     * お気に入りSDKの利用可否を返す。
     * bool リソース `appbox_catalog_use_favorite_sdk` の値に従う。
     *
     * @param context  呼び出し元Activity(AppCompatActivity or FragmentActivity)のコンテキスト
     */
    public static Boolean canUseFavoriteSdk(Context context) {
        // This never returns null, because it wraps a primitive result.
        return FavoriteSdkHelper.isFavoriteSdkEnabled(context);
    }
}
