package jp.quavalor.appbox.content.sdk;

import android.content.Context;

import jp.quavalor.appbox.content.sdk.manager.FavoriteStatusHelper;
import jp.quavalor.appbox.core.sdk.AppboxCoreFavoriteUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes;
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventContent;

/**
 * お気に入りを登録・解除するためのクライアントクラスです。
 */
public class AppboxContentFavoriteClient {

    /**
     * お気に入りの登録状態を取得するメソッド
     *
     * @param context    Contextインスタンス
     * @param contentId 状態を確認したい記事ID
     * @param callback 処理の結果を受け取るコールバックです
     */
    public static void checkFavoriteStatus(Context context, int contentId, AppboxAsyncCallback<Boolean> callback) {
        // This is the same path as AppboxContentClient.checkFavoriteStatus, and the flag resource
        // is not consulted here either.
        FavoriteStatusHelper.checkFavoriteStatus(context, contentId, callback);
    }

    /**
     * お気に入り機能が使用可能かを調べるメソッド。<br />
     * お気に入り機能の可否はアプリのboolリソース <b>appbox_content_use_favorite_sdk</b> の値を用います。<br />
     *
     * @param context Contextインスタンス
     * @return true = 使用可能、false = 使用不可
     */
    public static Boolean canUseFavoriteSdk(Context context) {
        // The primitive result is autoboxed, so a missing resource throws rather than returning
        // null.
        return FavoriteStatusHelper.isFavoriteSdkEnabled(context);
    }

    /**
     * お気に入りに登録するためのメソッド。
     *
     * @param context    Contextインスタンス
     * @param contentId 登録したい記事ID
     */
    public static void addFavorite(Context context, int contentId) {
        // The ID is stored as its decimal string, the same form the markers compare against. A
        // null callback means the outcome is not reported.
        AppboxCoreFavoriteUtil.addFavorite(context, String.valueOf(contentId), FavoriteTypes.NEWS, null);
        // The tracking event is sent right away, without waiting for the favorite call's result.
        AppboxTrackEventContent.favorite(context, contentId);
    }

    /**
     * お気に入りを削除するためのメソッド。
     *
     * @param context    Contextインスタンス
     * @param contentId 削除したい記事ID
     */
    public static void deleteFavorite(Context context, int contentId) {
        // The ID is stringified the same way as in addFavorite so that the same entry is removed.
        AppboxCoreFavoriteUtil.deleteFavorite(context, String.valueOf(contentId), FavoriteTypes.NEWS, null);
        AppboxTrackEventContent.unfavorite(context, contentId);
    }
}
