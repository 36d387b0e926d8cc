/*
 * Receives the favorite id list for a single content detail and marks the detail as a favorite
 * when its id is listed. It then completes the callback held by the originating
 * ContentDetailFavoriteFetcher. A lookup error still completes normally, with the response
 * untouched.
 */
package jp.quavalor.appbox.content.sdk.manager;

import java.util.List;

import jp.quavalor.appbox.content.sdk.model.AppboxContentDetailResponse;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * 記事詳細のお気に入り状況をマーキングするクラス
 */
public final class FavoriteDetailMarker implements AppboxAsyncCallback<List<String>> {

    public final ContentDetailFavoriteFetcher favoriteFetcher;
    public final AppboxContentDetailResponse response;

    public FavoriteDetailMarker(
        ContentDetailFavoriteFetcher favoriteFetcher,
        AppboxContentDetailResponse response
    ) {
        this.favoriteFetcher = favoriteFetcher;
        this.response = response;
    }

    /**
     * お気に入りIDリストに記事が含まれていればお気に入り済みとしてマーキングする。
     *
     * @param result お気に入り登録済みのIDリスト
     */
    @Override
    public void onComplete(List<String> result) {
        // Ids are compared as strings, so content id 42 matches only the entry "42". Only true is
        // ever written, so an unlisted id keeps whatever value the response already had.
        if (result.contains(String.valueOf(response.content.id))) {
            response.content.isFavorite = true;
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
