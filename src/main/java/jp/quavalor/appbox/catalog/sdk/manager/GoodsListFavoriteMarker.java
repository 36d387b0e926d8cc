/*
 * Finishes the list flow begun by GoodsListFavoriteCallback by setting isFavorite on each goods
 * whose ID appears in the returned favorite IDs, then delivering the response to the parent's
 * caller callback.
 */
package jp.quavalor.appbox.catalog.sdk.manager;

import java.util.List;

import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods;
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsListResponse;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * 商品一覧のお気に入り情報をマークするクラス
 */
public final class GoodsListFavoriteMarker implements AppboxAsyncCallback<List<String>> {

    public final GoodsListFavoriteCallback parent;
    public final AppboxCatalogGoodsListResponse response;

    public GoodsListFavoriteMarker(GoodsListFavoriteCallback parent, AppboxCatalogGoodsListResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onComplete(List<String> result) {
        // Each goods is compared as a string against the returned IDs, stopping at the first
        // match; for goods 1, 2, 3 and result ["3", "1"], goods 1 and 3 are marked and goods 2
        // keeps its prior value.
        for (AppboxCatalogGoods goods : response.goods) {
            for (String favoriteId : result) {
                if (favoriteId.equals(String.valueOf(goods.goodsId))) {
                    goods.isFavorite = true;
                    break;
                }
            }
        }
        parent.callback.onComplete(response);
    }

    @Override
    public void onError(AppboxError error) {
        // お気に入り取得に失敗してもそのまま
        parent.callback.onComplete(response);
    }
}
