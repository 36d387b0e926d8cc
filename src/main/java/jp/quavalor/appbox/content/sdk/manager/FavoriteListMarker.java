/*
 * Receives the favorite id list for a content list and sets isFavorite on each item whose id
 * appears in it. It then completes the callback held by the originating
 * ContentListFavoriteFetcher. A lookup error becomes a normal completion, with the list untouched.
 */
package jp.quavalor.appbox.content.sdk.manager;

import java.util.List;

import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem;
import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * 記事リストのお気に入り状況をマーキングするクラス
 */
public final class FavoriteListMarker implements AppboxAsyncCallback<List<String>> {

    public final ContentListFavoriteFetcher favoriteFetcher;
    public final AppboxContentListResponse response;

    public FavoriteListMarker(
        ContentListFavoriteFetcher favoriteFetcher,
        AppboxContentListResponse response
    ) {
        this.favoriteFetcher = favoriteFetcher;
        this.response = response;
    }

    /**
     * お気に入りIDリストの結果でレスポンスの記事状態を上書きする。
     *
     * @param result お気に入り登録済みのIDリスト
     */
    @Override
    public void onComplete(List<String> result) {
        // Each item is checked against the whole result, so the cost grows with items times
        // favorites. With item ids 3 and 7 and result ["7", "9"], only item 7 becomes true, and
        // item 3 keeps its prior value.
        for (AppboxContentListItem listItem : response.contentList) {
            for (String favoriteId : result) {
                if (favoriteId.equals(String.valueOf(listItem.id))) {
                    listItem.isFavorite = true;
                    break;
                }
            }
        }

        favoriteFetcher.callback.onComplete(response);
    }

    /**
     * エラー時はお気に入り状態を変更せずにレスポンスを返す。
     *
     * @param error お気に入りIDリスト取得時のエラー
     */
    @Override
    public void onError(AppboxError error) {
        this.favoriteFetcher.callback.onComplete(response);
    }
}
