/*
 * Receives the favorite-ID lookup result for one store detail, sets isFavorite when the detail's
 * storeId appears among the returned IDs, and passes the same response to the checker's downstream
 * callback in both the success and the error path.
 */
package jp.quavalor.appbox.store.sdk.manager;

import java.util.List;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetailResponse;

public final class FavoriteStoreDetailCallback implements AppboxAsyncCallback {
    public final StoreDetailFavoriteChecker checker;
    public final AppboxStoreDetailResponse response;

    @Override
    public void onError(AppboxError error) {
        // A failed lookup is not reported as an error; the caller gets the response with
        // isFavorite left as it was.
        checker.callback.onComplete(response);
    }

    public FavoriteStoreDetailCallback(StoreDetailFavoriteChecker checker, AppboxStoreDetailResponse response) {
        this.checker = checker;
        this.response = response;
    }

    @Override
    public void onComplete(Object ret) {
        List<String> ids = (List<String>) ret;
        if (ids.contains(String.valueOf(response.appboxStoreDetail.storeId))) {
            response.appboxStoreDetail.isFavorite = true;
        }
        checker.callback.onComplete(response);
    }
}
