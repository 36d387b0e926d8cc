/*
 * Sits between a store-detail request and the caller's callback. On success it sends the single
 * store ID to the favorite lookup, and FavoriteStoreDetailCallback sets isFavorite before the
 * caller sees the response. Errors from the request go straight to the caller's onError.
 */
package jp.quavalor.appbox.store.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetailResponse;

public final class StoreDetailFavoriteChecker implements AppboxAsyncCallback {
    public final Context context;
    /**
     * The caller's callback; FavoriteStoreDetailCallback reads it through this field to finish the
     * chain.
     */
    public final AppboxAsyncCallback callback;

    @Override
    public void onError(AppboxError error) {
        callback.onError(error);
    }

    public StoreDetailFavoriteChecker(Context context, AppboxAsyncCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onComplete(Object ret) {
        final AppboxStoreDetailResponse response = (AppboxStoreDetailResponse) ret;
        try {

            final List<String> ids = StoreFavoriteUtil.detailStoreIds(response);
            AppboxCoreFavoriteUtil.getFavoriteObjectIds(context, FavoriteTypes.STORE, ids, new FavoriteStoreDetailCallback(this, response));
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // If the lookup throws one of these reflection exceptions, the caller still receives
            // the response, without the favorite flag, instead of an error.
            callback.onComplete(response);
        }
    }
}
