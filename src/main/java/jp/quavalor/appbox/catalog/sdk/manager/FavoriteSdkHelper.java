/*
 * Connects catalog responses to the favorite SDK reached through AppboxCoreFavoriteUtil.
 * isFavoriteSdkEnabled is the switch the clients consult before wrapping callbacks. The two ID
 * extractors turn a detail or list response into the string ID list that getFavoriteObjectIds
 * takes, and checkFavorite asks about a single goods ID and reduces the returned list to a
 * boolean. IDs are always compared as decimal strings from String.valueOf, so 42 becomes "42".
 */
package jp.quavalor.appbox.catalog.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods;
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse;
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsListResponse;
import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * Helper classes for Favorite SDK
 */
final public class FavoriteSdkHelper {
    /**
     * Returns the value of the bool resource 'appbox_catalog_use_favorite_sdk'
     */
    static public boolean isFavoriteSdkEnabled(Context context) {

        // getIdentifier looks the name up at run time in the host app's package and returns 0 when
        // no such bool exists; getBoolean(0) then throws Resources.NotFoundException, so the host
        // app must define the resource.
        int resId = context.getResources().getIdentifier("appbox_catalog_use_favorite_sdk", "bool", context.getPackageName());
        return context.getResources().getBoolean(resId);
    }

    static public ArrayList<String> getDetailGoodsIds(AppboxCatalogGoodsDetailResponse response) {
        ArrayList<String> goodsIds = new ArrayList<>();
        goodsIds.add(String.valueOf(response.goodsId));
        return goodsIds;
    }

    static public ArrayList<String> getListGoodsIds(AppboxCatalogGoodsListResponse response) {
        ArrayList<String> goodsIds = new ArrayList<>();
        // The result keeps the response order and repeats an ID if goods repeat, and an empty
        // goods list yields an empty list.
        for (AppboxCatalogGoods goods : response.goods) {
            goodsIds.add(String.valueOf(goods.goodsId));
        }
        return goodsIds;
    }

    /**
     * 商品がお気に入り商品か判定し、商品がお気に入りの場合 true 、そうでない場合 false を返す
     *
     * @param context  呼び出し元Activity(AppCompatActivity or FragmentActivity)のコンテキスト
     * @param goodsId  お気に入り情報を取得する商品
     * @param callback 結果を通知するコールバック。商品がお気に入りの場合 true 、そうでない場合 false を受け取る
     */
    public static void checkFavorite(Context context, final int goodsId, final AppboxAsyncCallback<Boolean> callback) {
        final String goodsIdString = String.valueOf(goodsId);

        ArrayList<String> goodsIds = new ArrayList<>();
        goodsIds.add(goodsIdString);

        try {
            AppboxCoreFavoriteUtil.getFavoriteObjectIds(
                    context, FavoriteTypes.CATALOG, goodsIds, new AppboxAsyncCallback<List<String>>() {
                        @Override
                        public void onComplete(List<String> result) {
                            // The answer is true only when the returned list holds the exact
                            // string form of goodsId, and an empty list gives false.
                            callback.onComplete(result.contains(goodsIdString));
                        }

                        @Override
                        public void onError(AppboxError error) {
                            callback.onError(error);
                        }
                    });
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // お気に入りSDKが利用できない場合
            callback.onError(new AppboxError(AppboxError.ErrorType.SdkDependencyError,null,e.getMessage()));
        }
    }
}
