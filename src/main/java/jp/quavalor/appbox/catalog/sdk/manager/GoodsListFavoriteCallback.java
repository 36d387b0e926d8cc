/*
 * Wraps a caller's goods-list callback so that goods in a successful list response are marked as
 * favorites before the caller sees them. A non-empty list starts one getFavoriteObjectIds call for
 * all goods IDs, and the GoodsListFavoriteMarker it creates completes the caller through this
 * object's callback field. Errors from the list request go straight through.
 */
package jp.quavalor.appbox.catalog.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsListResponse;
import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * 商品一覧のお気に入り情報をもとに情報をマークする
 */
public final class GoodsListFavoriteCallback implements AppboxAsyncCallback<AppboxCatalogGoodsListResponse> {
    public final AppboxAsyncCallback callback;

    public final Context context;

    public GoodsListFavoriteCallback(Context context, AppboxAsyncCallback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onComplete(AppboxCatalogGoodsListResponse response) {
        // An empty list skips the favorite lookup and falls through to deliver the response as is.
        if (!response.goods.isEmpty()) {
            try {
                AppboxCoreFavoriteUtil.getFavoriteObjectIds(context, FavoriteTypes.CATALOG, FavoriteSdkHelper.getListGoodsIds(response), new GoodsListFavoriteMarker(this, response));
                // Returning here leaves delivery to the marker; without it the caller would also
                // get onComplete below.
                return;
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // お気に入りSDKがない場合やお気に入りAPI実行エラーの場合はそのまま返す
            }
        }
        callback.onComplete(response);
    }

    @Override
    public void onError(AppboxError error) {
        callback.onError(error);
    }
}
