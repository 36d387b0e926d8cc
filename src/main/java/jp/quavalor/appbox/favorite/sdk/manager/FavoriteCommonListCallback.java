/*
 * Turns a favorite-list result into a common-list result for the caller's callback. onComplete
 * takes the favorites response and returns an empty common list at once when there are no
 * favorites. Otherwise it maps parameters.service to a FavoriteTypes entry and collects the object
 * ids in list order. It hands those ids, with the outer callback, to ReflectiveCommonListLoader,
 * which passes them to that client class's getCommonList. Errors from the favorite request, and
 * failures to find or call that method, both reach the outer callback's onError.
 */
package jp.quavalor.appbox.favorite.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Locale;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.favorite.sdk.model.AppboxFavoriteListResponse;
import jp.quavalor.appbox.favorite.sdk.model.FavoriteListApiParameters;

public final class FavoriteCommonListCallback implements AppboxAsyncCallback {

    public final AppboxAsyncCallback callback;
    public final FavoriteListApiParameters parameters;
    public final Context context;

    public FavoriteCommonListCallback(Context context,
                               FavoriteListApiParameters parameters,
                               AppboxAsyncCallback callback) {

        this.callback = callback;
        this.parameters = parameters;
        this.context = context;
    }

    @Override
    public final void onComplete(Object response) {
        // The cast expects the AppboxFavoriteListResponse that FavoriteListRequest.onParseJson
        // builds.
        AppboxFavoriteListResponse favoriteListResponse = (AppboxFavoriteListResponse) response;
        // With no favorites, no client class is loaded and the outer callback gets a common list
        // of size zero.
        if (favoriteListResponse.favoriteList.isEmpty()) {
            AppboxCommonListResponse emptyResponse = new AppboxCommonListResponse();
            emptyResponse.commonList = new ArrayList<>(0);
            callback.onComplete(emptyResponse);
            return;
        }

        // Upper-casing with Locale.ROOT keeps the enum lookup independent of the device locale, so
        // "news" becomes "NEWS". valueOf throws IllegalArgumentException for a name with no
        // matching constant.
        FavoriteTypes favoriteTypes = FavoriteTypes.valueOf(parameters.service.toUpperCase(Locale.ROOT));
        String clientClassName = favoriteTypes.clientClassName;

        // Ids keep the server's order, so index i of objectIds is element i of favoriteList.
        String[] objectIds = new String[favoriteListResponse.favoriteList.size()];
        for (int i = 0; i < objectIds.length; i++) {
            objectIds[i] = favoriteListResponse.favoriteList.get(i).objectId;
        }

        try {
            ReflectiveCommonListLoader.dispatchCommonList(context, clientClassName, objectIds, callback);
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
                | IllegalAccessException e) {

            callback.onError(
                    new AppboxError(AppboxError.ErrorType.SdkDependencyError, null, e.getMessage()));
        }
    }

    @Override
    public final void onError(AppboxError error) {
        callback.onError(error);
    }
}
