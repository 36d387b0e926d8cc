/*
 * Shared favorite helpers used by both fetchers and both clients. They convert list and detail
 * responses into string id lists for the favorite store, answer a single-content favorite query,
 * and read the bool resource that decides whether the content client adds favorite marking. The
 * store is reached only through AppboxCoreFavoriteUtil.getFavoriteObjectIds, and each caller
 * handles its reflection exceptions in its own way.
 */
package jp.quavalor.appbox.content.sdk.manager;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.content.sdk.model.AppboxContentDetailResponse;
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem;
import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse;
import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * お気に入りの状態を調べたり、レスポンスの状態を上書きしたりする際に便利な関数を集合させたクラス
 */
public final class FavoriteStatusHelper {

    /**
     * コンテンツリストレスポンスからIDリストを作り出すメソッド。
     *
     * @param contentListResponse お気に入りの状態を調べたいコンテンツリストレスポンス
     * @return コンテンツリストに含まれるコンテンツIDリスト
     */
    public static ArrayList<String> listFavoriteIds(AppboxContentListResponse contentListResponse) {
        // Ids keep the list's order and duplicates are not removed. An empty content list gives an
        // empty id list.
        ArrayList<String> listFavoriteIds = new ArrayList<>();
        for (AppboxContentListItem listItem : contentListResponse.contentList) {
            listFavoriteIds.add(String.valueOf(listItem.id));
        }
        return listFavoriteIds;
    }

    /**
     * お気に入りの状態を調べるための関数。
     *
     * @param context Contextインスタンス
     * @param contentId  お気に入りの状態を調べたいコンテンツID
     * @param callback   このお気に入りの状態を調べる非同期処理のコールバック
     */
    public static void checkFavoriteStatus(
        Context context,
        int contentId,
        AppboxAsyncCallback<Boolean> callback
    ) {

        try {
            String idText = String.valueOf(contentId);
            ArrayList<String> detailFavoriteIds = new ArrayList<String>();
            detailFavoriteIds.add(idText);
            // The store is asked about one id, and the answer is true exactly when the returned
            // list contains the same string. For example, contentId 15 becomes "15": a result of
            // ["15"] gives true, while [] gives false.
            AppboxCoreFavoriteUtil.getFavoriteObjectIds(context, FavoriteTypes.NEWS, detailFavoriteIds, new AppboxAsyncCallback<List<String>>() {
                @Override
                public void onComplete(List<String> result) {
                    callback.onComplete(result.contains(idText));
                }

                @Override
                public void onError(AppboxError error) {
                    callback.onError(error);
                }
            });
        }catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // This error is delivered synchronously, before checkFavoriteStatus returns. It
            // carries the exception message as its text and null as its middle argument.
            callback.onError(new AppboxError(AppboxError.ErrorType.SdkDependencyError, null, e.getMessage()));
        }
    }

    /**
     * コンテンツ詳細レスポンスからIDリストを作り出すメソッド。
     *
     * @param contentDetailResponse お気に入りの状態を調べたいコンテンツ詳細レスポンス
     * @return コンテンツ詳細に含まれるコンテンツIDリスト
     */
    public static ArrayList<String> detailFavoriteIds(AppboxContentDetailResponse contentDetailResponse) {
        ArrayList<String> detailFavoriteIds = new ArrayList<>();
        detailFavoriteIds.add(String.valueOf(contentDetailResponse.content.id));
        return detailFavoriteIds;
    }

    /**
     * boolリソース appbox_content_use_favorite_sdk でお気に入りSDKの使用可否を判定する。
     */
    public static boolean isFavoriteSdkEnabled(Context context) {
        // getIdentifier returns 0 when no bool of that name exists in the app's package, and
        // getBoolean(0) then throws Resources.NotFoundException, so the app must define this
        // resource.
        int favoriteSdkFlag = context.getResources().getIdentifier("appbox_content_use_favorite_sdk", "bool", context.getPackageName());
        return context.getResources().getBoolean(favoriteSdkFlag);
    }
}
