/*
 * Helpers for the store favorite feature. They turn list or detail responses into store IDs as
 * text, read a boolean resource flag, and ask the favorite lookup whether one store ID is a
 * favorite. The ID lists feed the lookup that the checkers call, and the callbacks compare the
 * results against each store's id as text.
 */
package jp.quavalor.appbox.store.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetailResponse;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListResponse;

public final class StoreFavoriteUtil {

    /**
     * Keeps list order and duplicates; for example, ids 3 and 7 give ["3", "7"], and an empty
     * store list gives an empty result.
     */
    public static ArrayList<String> listStoreIds(AppboxStoreListResponse response) {
        List<AppboxStoreListData> datas = response.appboxStoreList.storeList;
        ArrayList<String> ids = new ArrayList<>();
        for (AppboxStoreListData data : datas) {
            ids.add(String.valueOf(data.id));
        }
        return ids;
    }

    /**
     * Always a one-element list holding the detail's storeId as decimal text.
     */
    public static ArrayList<String> detailStoreIds(AppboxStoreDetailResponse response) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(response.appboxStoreDetail.storeId));
        return ids;
    }

    /**
     * Looks up the bool resource named appbox_store_use_favorite_sdk in the app's own package and
     * returns its value.
     */
    static public boolean isFavoriteSdkEnabled(final Context context) {
        final int identifier = context.getResources().getIdentifier("appbox_store_use_favorite_sdk", "bool", context.getPackageName());
        return context.getResources().getBoolean(identifier);
    }

    /**
     * Reports true or false to the callback, depending on whether the returned IDs contain this
     * store's ID. Reflection exceptions become an SdkDependencyError carrying the exception
     * message, whereas the checkers fall back to success.
     */
    static public void checkFavoriteStore(final Context context, final int id, final AppboxAsyncCallback<Boolean> callback) {

        final String storeId = String.valueOf(id);
        final ArrayList<String> ids = new ArrayList<>();
        ids.add(storeId);

        try {
            AppboxCoreFavoriteUtil.getFavoriteObjectIds(context, FavoriteTypes.STORE, ids, new AppboxAsyncCallback() {
                @Override
                public void onComplete(Object ret) {
                    final List<String> favoriteIds = (List<String>) ret;
                    callback.onComplete(favoriteIds.contains(storeId));
                }

                @Override
                public void onError(AppboxError error) {
                    callback.onError(error);
                }
            });
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            callback.onError(new AppboxError(AppboxError.ErrorType.SdkDependencyError, null, e.getMessage()));
        }
    }
}
