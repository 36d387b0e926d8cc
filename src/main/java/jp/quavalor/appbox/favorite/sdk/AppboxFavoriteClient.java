/*
 * Static entry points for the favorite web API. Each method builds one request object from its
 * arguments and passes it, with a callback, to AppboxClient.execute, which delivers the response
 * to that callback. Add, delete, check, count and list each map to their own request class. No
 * state is kept between calls, so the methods can be called in any order.
 */
package jp.quavalor.appbox.favorite.sdk;

import android.content.Context;

import java.util.List;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxAddFavoriteResponse;
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse;
import jp.quavalor.appbox.core.sdk.model.AppboxDeleteFavoriteResponse;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.favorite.sdk.manager.FavoriteCommonListCallback;
import jp.quavalor.appbox.favorite.sdk.model.AppboxFavoriteCheckResponse;
import jp.quavalor.appbox.favorite.sdk.model.AppboxFavoriteCountResponse;
import jp.quavalor.appbox.favorite.sdk.model.AppboxFavoriteListResponse;
import jp.quavalor.appbox.favorite.sdk.model.FavoriteListApiParameters;
import jp.quavalor.appbox.favorite.sdk.net.AddFavoriteRequest;
import jp.quavalor.appbox.favorite.sdk.net.FavoriteCheckRequest;
import jp.quavalor.appbox.favorite.sdk.net.FavoriteCountRequest;
import jp.quavalor.appbox.favorite.sdk.net.DeleteFavoriteRequest;
import jp.quavalor.appbox.favorite.sdk.net.FavoriteListRequest;

public final class AppboxFavoriteClient {
    public static void addFavorite(Context context, String objectId, String serviceTag, AppboxAsyncCallback<AppboxAddFavoriteResponse> appboxAsyncCallback) {
        AppboxClient.execute(new AddFavoriteRequest(context, objectId, serviceTag), appboxAsyncCallback);
    }

    public static void deleteFavorite(Context context, String objectId, String serviceTag, AppboxAsyncCallback<AppboxDeleteFavoriteResponse> appboxAsyncCallback) {
        AppboxClient.execute(new DeleteFavoriteRequest(context, objectId, serviceTag), appboxAsyncCallback);
    }

    /**
     * Checks several ids in one request. AppboxFavoriteUtils reads the returned favoriteList to
     * learn which of them are favorites.
     */
    public static void getFavoriteCheck(Context context, String serviceTag, List<String> objectIds, AppboxAsyncCallback<AppboxFavoriteCheckResponse> appboxAsyncCallback) {
        AppboxClient.execute(new FavoriteCheckRequest(context, serviceTag, objectIds), appboxAsyncCallback);
    }

    /**
     * Sends the same FavoriteListRequest as getFavoriteList, but execute reports to a
     * FavoriteCommonListCallback built from the same context and parameters. That wrapper is
     * handed the caller's callback, which expects an AppboxCommonListResponse.
     */
    public static void getFavoriteCommonList(Context context, FavoriteListApiParameters favoriteListApiParameters, AppboxAsyncCallback<AppboxCommonListResponse> appboxAsyncCallback) {
        AppboxClient.execute(new FavoriteListRequest(context, favoriteListApiParameters), new FavoriteCommonListCallback(context, favoriteListApiParameters, appboxAsyncCallback));
    }

    public static void getFavoriteCount(Context context, String objectId, String serviceTag, AppboxAsyncCallback<AppboxFavoriteCountResponse> appboxAsyncCallback) {
        AppboxClient.execute(new FavoriteCountRequest(context, objectId, serviceTag), appboxAsyncCallback);
    }

    /**
     * The list response goes straight to the caller's callback with no wrapper in between.
     */
    public static void getFavoriteList(Context context, FavoriteListApiParameters favoriteListApiParameters, AppboxAsyncCallback<AppboxFavoriteListResponse> appboxAsyncCallback) {
        AppboxClient.execute(new FavoriteListRequest(context, favoriteListApiParameters), appboxAsyncCallback);
    }

    /**
     * Returns a fixed string literal that does not depend on any build configuration.
     */
    public static String getSdkVersion() {
        return "2.0.0";
    }
}
