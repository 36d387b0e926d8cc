/*
 * Finishes the detail flow begun by GoodsDetailFavoriteCallback: it sets isFavorite on the held
 * response from the returned favorite IDs and then delivers that response to the parent's caller
 * callback.
 */
package jp.quavalor.appbox.catalog.sdk.manager;

import java.util.List;

import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * 商品詳細のお気に入り情報をマークするクラス
 */
public final class GoodsDetailFavoriteMarker implements AppboxAsyncCallback<List<String>> {
    public final GoodsDetailFavoriteCallback parent;
    public final AppboxCatalogGoodsDetailResponse response;

    public GoodsDetailFavoriteMarker(GoodsDetailFavoriteCallback parent, AppboxCatalogGoodsDetailResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onComplete(List<String> result) {
        // The flag is only ever set to true, so goodsId 42 is marked when the result contains "42"
        // and otherwise keeps its existing value.
        if (result.contains(String.valueOf(response.goodsId))) {
            response.isFavorite = true;
        }
        parent.callback.onComplete(response);
    }

    @Override
    public void onError(AppboxError error) {
        // お気に入り取得に失敗してもそのまま
        parent.callback.onComplete(response);
    }
}
