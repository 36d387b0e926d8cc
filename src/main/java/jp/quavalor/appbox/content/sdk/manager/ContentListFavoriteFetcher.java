/*
 * Callback wrapper for a content list request. For a non-empty list, the item ids go to the
 * favorite store, and FavoriteListMarker then flags matching items and completes the caller's
 * callback. An empty list, or a reflection exception from the lookup, ends with the response
 * delivered unchanged. Request errors are forwarded as errors.
 */
package jp.quavalor.appbox.content.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse;
import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

public final class ContentListFavoriteFetcher implements AppboxAsyncCallback<AppboxContentListResponse> {
    // お気に入り処理とコンテンツ取得の間のコールバック
    public final AppboxAsyncCallback<AppboxContentListResponse> callback;
    public final Context context;

    public ContentListFavoriteFetcher(
        Context context,
        AppboxAsyncCallback<AppboxContentListResponse> callback
    ) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * コンテンツリストの結果を受け取り、お気に入りの取得を試みる。<br/>
     * お気に入り状況を取得し、コンテンツリストのお気に入り状態を上書きする。<br/>
     *
     * @param contentListResponse コンテンツリストのレスポンス
     */
    @Override
    public void onComplete(AppboxContentListResponse contentListResponse) {
        try {
            // An empty list skips the favorite lookup entirely and falls through to the direct
            // delivery below.
            if(!contentListResponse.contentList.isEmpty()) {
                ArrayList<String> listFavoriteIds = FavoriteStatusHelper.listFavoriteIds(contentListResponse);
                // 取得したお気に入りリストを元に記事リストレスポンスのお気に入りの状況をマーキングする。
                AppboxCoreFavoriteUtil.getFavoriteObjectIds(context, FavoriteTypes.NEWS, listFavoriteIds, new FavoriteListMarker(this, contentListResponse));
                // Without this return the caller would be answered twice, once below and once by
                // the marker.
                return;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException ignored) {
            // リフレクション呼び出しの失敗は何もしない。
        }
        // お気に入りを取得できない場合は、レスポンスをそのまま返す。
        callback.onComplete(contentListResponse);
    }

    @Override
    public void onError(AppboxError error) {
        this.callback.onError(error);
    }
}
