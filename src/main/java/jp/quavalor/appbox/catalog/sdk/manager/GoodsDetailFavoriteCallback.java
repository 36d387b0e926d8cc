/*
 * Wraps a caller's goods-detail callback so that a successful detail response is checked against
 * the favorite SDK and marked before the caller sees it. On success it starts getFavoriteObjectIds
 * with the single goods ID and hands control to a GoodsDetailFavoriteMarker, which reads this
 * object's callback field to finish. Errors from the detail request go straight to the caller.
 */
package jp.quavalor.appbox.catalog.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;

import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse;
import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * 商品詳細のお気に入り情報をもとに情報をマークする
 */
public final class GoodsDetailFavoriteCallback implements AppboxAsyncCallback<AppboxCatalogGoodsDetailResponse> {
    public final AppboxAsyncCallback callback;
    public final Context context;

    public GoodsDetailFavoriteCallback(Context context, AppboxAsyncCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onComplete(AppboxCatalogGoodsDetailResponse response) {
        try {
            // Reflection exceptions from starting the lookup fall back to delivering the unmarked
            // response rather than an error.
            AppboxCoreFavoriteUtil.getFavoriteObjectIds(context, FavoriteTypes.CATALOG, FavoriteSdkHelper.getDetailGoodsIds(response), new GoodsDetailFavoriteMarker(this, response));
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // お気に入りSDKがなければ何もせずそのまま
            callback.onComplete(response);
        }
    }

    @Override
    public void onError(AppboxError error) {
        callback.onError(error);
    }
}
