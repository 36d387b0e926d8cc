/*
 * Helpers layered on AppboxFavoriteClient. getFavoriteObjectIds turns a favorite-check response
 * into a plain list of object ids, and checkFavoriteStatus reduces that list to a boolean for one
 * id. Data therefore flows client, then id list, then boolean, and each layer forwards errors
 * untouched. getDetailViewIntent is separate: it maps a favorite type name to a detail-screen
 * intent.
 */
package jp.quavalor.appbox.favorite.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.favorite.sdk.model.AppboxFavorite;
import jp.quavalor.appbox.favorite.sdk.model.AppboxFavoriteCheckResponse;

public final class AppboxFavoriteUtils {
    /**
     * Checks one id by sending a single-element list. The result is true only if the server's
     * returned ids include objectId, and errors are passed through unchanged.
     */
    public static void checkFavoriteStatus(final Context context, final String serviceTag, final String objectId, final AppboxAsyncCallback<Boolean> appboxAsyncCallback) {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(objectId);
        getFavoriteObjectIds(context, serviceTag, arrayList, new AppboxAsyncCallback<List<String>>() {
            @Override
            public void onComplete(List<String> list) {
                // contains uses equals, so objectId must match a returned id exactly, including
                // case. A null objectId matches only a null entry.
                appboxAsyncCallback.onComplete(Boolean.valueOf(list.contains(objectId)));
            }

            @Override
            public void onError(AppboxError appboxError) {
                appboxAsyncCallback.onError(appboxError);
            }
        });
    }

    public static Intent getDetailViewIntent(Activity activity, String str, String str2) {
        try {
            // The name is upper-cased with Locale.ROOT so that "favorite" resolves to FAVORITE
            // whatever the device locale. A name with no matching constant makes valueOf throw
            // IllegalArgumentException.
            return AppboxCoreUtil.getDetailViewIntentByFavoriteType(activity, FavoriteTypes.valueOf(str.toUpperCase(Locale.ROOT)), str2);
        } catch (SecurityException | IllegalArgumentException | Resources.NotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException unused) {
            // Any of the listed failures, including an unrecognised type name, gives null instead
            // of an exception.
            return null;
        }
    }

    public static void getFavoriteObjectIds(Context context, String serviceTag, List<String> objectIds, final AppboxAsyncCallback<List<String>> appboxAsyncCallback) {
        AppboxFavoriteClient.getFavoriteCheck(context, serviceTag, objectIds, new AppboxAsyncCallback<AppboxFavoriteCheckResponse>() {
            @Override
            public void onComplete(AppboxFavoriteCheckResponse appboxFavoriteCheckResponse) {
                List<AppboxFavorite> list = appboxFavoriteCheckResponse.favoriteList;
                // Pre-sized to the response's entry count, since exactly one id is copied per
                // entry. The output keeps the order of favoriteList.
                ArrayList<String> arrayList = new ArrayList<>(list.size());
                for (AppboxFavorite appboxFavorite : list) {
                    arrayList.add(appboxFavorite.objectId);
                }
                appboxAsyncCallback.onComplete(arrayList);
            }

            @Override
            public void onError(AppboxError appboxError) {
                appboxAsyncCallback.onError(appboxError);
            }
        });
    }
}
