/*
 * Applies a favorite-ID lookup result to a page of stores: each entry whose id, as text, is among
 * the returned IDs gets isFavorite set, and the response then goes to the list checker's
 * downstream callback.
 */
package jp.quavalor.appbox.store.sdk.manager;

import java.util.List;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListResponse;

public final class FavoriteStoreListCallback implements AppboxAsyncCallback {
    public final StoreListFavoriteChecker checker;
    public final AppboxStoreListResponse response;

    @Override
    public void onError(AppboxError error) {
        // Lookup errors are absorbed here; the list goes on with its favorite flags unchanged.
        checker.callback.onComplete(response);
    }

    public FavoriteStoreListCallback(StoreListFavoriteChecker checker, AppboxStoreListResponse response) {
        this.checker = checker;
        this.response = response;
    }

    @Override
    public void onComplete(Object ret) {
        List<String> ids = (List<String>) ret;

        List<AppboxStoreListData> list = response.appboxStoreList.storeList;
        // The nested scan costs entries times IDs, and the inner break stops at the first match;
        // for example, id 12 matches "12" but not "012", because comparison is on the decimal
        // text.
        for (AppboxStoreListData data : list) {
            for (String id : ids) {
                if (id.equals(String.valueOf(data.id))) {
                    data.isFavorite = true;
                    break;
                }
            }
        }
        checker.callback.onComplete(response);
    }
}
