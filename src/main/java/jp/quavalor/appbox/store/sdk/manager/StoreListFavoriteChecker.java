/*
 * Wraps a caller's callback for a store list request. A successful page has its entry IDs sent to
 * the favorite lookup, and FavoriteStoreListCallback marks favorites before forwarding. Request
 * errors pass straight through to the caller.
 */
package jp.quavalor.appbox.store.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListResponse;

public final class StoreListFavoriteChecker implements AppboxAsyncCallback {

    /**
     * Downstream callback, also read by FavoriteStoreListCallback once the lookup finishes.
     */
    public final AppboxAsyncCallback callback;
    public final Context context;

    @Override
    public void onComplete(Object ret) {
        final AppboxStoreListResponse response = (AppboxStoreListResponse) ret;

        // An empty page skips the lookup entirely and reaches the caller unchanged.
        if (response.appboxStoreList.storeList.isEmpty()) {
            // お気に入りSDK利用しない
            callback.onComplete(ret);
        } else {
            try {
                final List<String> ids = StoreFavoriteUtil.listStoreIds(response);
                AppboxCoreFavoriteUtil.getFavoriteObjectIds(context, FavoriteTypes.STORE, ids, new FavoriteStoreListCallback(this, response));
            } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // If the lookup throws a reflection exception, the list is still delivered, just
                // without favorite flags.
                callback.onComplete(ret);
            }
        }
    }

    @Override
    public void onError(AppboxError error) {
        callback.onError(error);
    }

    public StoreListFavoriteChecker(Context context, AppboxAsyncCallback callback) {
        this.callback = callback;
        this.context = context;
    }
}
