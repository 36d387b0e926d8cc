/*
 * Callback wrapper for a content detail request. On success it asks the favorite store whether the
 * detail's content id is a favorite, and hands the response, together with itself, to
 * FavoriteDetailMarker. The marker sets the flag and completes the caller's callback. Request
 * errors pass straight through to the caller.
 */
package jp.quavalor.appbox.content.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import jp.quavalor.appbox.content.sdk.model.AppboxContentDetailResponse;
import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

public final class ContentDetailFavoriteFetcher implements AppboxAsyncCallback<AppboxContentDetailResponse> {

    public final Context context;
    // お気に入り処理とコンテンツ取得の間のコールバック
    public final AppboxAsyncCallback<AppboxContentDetailResponse> callback;

    public ContentDetailFavoriteFetcher(Context context, AppboxAsyncCallback<AppboxContentDetailResponse> callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onComplete(AppboxContentDetailResponse response) {
        try {
            ArrayList<String> detailFavoriteIds = FavoriteStatusHelper.detailFavoriteIds(response);
            // On this success path the caller is answered later by the marker, not by this method.
            AppboxCoreFavoriteUtil.getFavoriteObjectIds(context, FavoriteTypes.NEWS, detailFavoriteIds, new FavoriteDetailMarker(this, response));
        }catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // If the favorite lookup throws one of its declared reflection exceptions, the trace
            // is printed and the detail is delivered without a favorite check.
            e.printStackTrace();
            this.callback.onComplete(response);
        }
    }

    @Override
    public void onError(AppboxError error) {
        this.callback.onError(error);
    }
}
