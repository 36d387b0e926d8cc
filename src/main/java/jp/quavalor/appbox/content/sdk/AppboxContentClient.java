/*
 * Static entry points for content retrieval: each request method builds a request object and hands
 * it to AppboxClient.execute with a callback. For list and detail calls, the bool resource read by
 * FavoriteStatusHelper decides whether the caller's callback is wrapped in a favorite fetcher.
 * That fetcher looks up favorite ids for the returned content and sets isFavorite before the
 * caller sees the response. The single-status check and the id-array lookup take no part in that
 * switch.
 */
package jp.quavalor.appbox.content.sdk;

import android.content.Context;

import jp.quavalor.appbox.content.sdk.manager.ContentDetailFavoriteFetcher;
import jp.quavalor.appbox.content.sdk.manager.ContentListFavoriteFetcher;
import jp.quavalor.appbox.content.sdk.manager.FavoriteStatusHelper;
import jp.quavalor.appbox.content.sdk.model.AppboxContentDetailResponse;
import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse;
import jp.quavalor.appbox.content.sdk.model.ContentListApiRequestParameters;
import jp.quavalor.appbox.content.sdk.net.ContentByIdsRequest;
import jp.quavalor.appbox.content.sdk.net.ContentDetailRequest;
import jp.quavalor.appbox.content.sdk.net.ContentListRequest;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;

/**
 * 本SDKのAPIコールを集約したクライアントクラスです。<br/>
 * 本クラスを通してコンテンツの取得に関する機能を使えます。
 */
public final class AppboxContentClient {

    /**
     * 本SDKのバージョンを取得するメソッド
     *
     * @return SDKのバージョン
     */
    public static String getSdkVersion() {
        // A fixed literal that is not read from build configuration, so it changes only when this
        // line is edited.
        return "2.0.0";
    }

    /**
     * コンテンツ一覧を取得するメソッド
     * <p>
     * コンテンツの一覧を取得できます。<br />
     * お気に入りSDKが有効な場合、各記事のお気に入り状態も反映して提供します。
     * </p>
     *
     * @param context    Contextインスタンス
     * @param apiRequestParameters 記事一覧取得時の検索パラメータ
     * @param callback   処理の結果を受け取るコールバックです
     */
    public static void getContentList(
        Context context,
        ContentListApiRequestParameters apiRequestParameters,
        AppboxAsyncCallback<AppboxContentListResponse> callback
    ) {
        // The resource is read again on each call, so the wrapping choice follows its current
        // value. If the resource is not defined, the lookup throws before any request is sent.
        if(FavoriteStatusHelper.isFavoriteSdkEnabled(context)) {
            // 記事IDリストを取り出して、お気に入りのSDKから記事ごとのお気に入りの状態を取得し、レスポンスに反映する。
            AppboxClient.execute(new ContentListRequest(context, apiRequestParameters), new ContentListFavoriteFetcher(context, callback));
        } else {
            AppboxClient.execute(new ContentListRequest(context, apiRequestParameters), callback);
        }
    }

    /**
     * コンテンツ詳細を取得するメソッド
     * <p>
     * 指定したコンテンツIDを持つコンテンツの情報を取得します。<br />
     * お気に入りSDKが有効な場合、お気に入り状態も反映して提供します。
     * </p>
     *
     * @param context   Contextインスタンス
     * @param contentId 取得したいコンテンツのID
     * @param callback  処理の結果を受け取るコールバックです
     */
    public static void getContentDetail(
        Context context,
        int contentId,
        AppboxAsyncCallback<AppboxContentDetailResponse> callback
    ) {
        if (FavoriteStatusHelper.isFavoriteSdkEnabled(context)) {
            // The fetcher still completes with the unmarked detail if the favorite lookup throws a
            // reflection exception or reports an error, so enabling favorites adds no new error
            // outcome for the caller.
            AppboxClient.execute(new ContentDetailRequest(context, contentId), new ContentDetailFavoriteFetcher(context, callback));
        } else {
            AppboxClient.execute(new ContentDetailRequest(context, contentId), callback);
        }
    }

    /**
     * お気に入りの状態を取得するメソッド
     * <p>
     * 記事がお気に入り済みか、未お気に入りなのかを取得します。<br/>
     * </p>
     *
     * @param context   Contextインスタンス
     * @param contentId 取得したいコンテンツのID
     * @param callback 処理の結果を受け取るコールバックです
     */
    public static void checkFavoriteStatus(Context context, int contentId, AppboxAsyncCallback<Boolean> callback) {
        // Unlike the list and detail calls, this does not consult the bool resource first. A
        // failed favorite dependency comes back through callback.onError.
        FavoriteStatusHelper.checkFavoriteStatus(context, contentId, callback);
    }

    /**
     * コンテンツリストを取得するメソッド
     * <p>
     * コンテンツのIDを配列で受け取ります。
     * </p>
     *
     * @param context Contextインスタンス
     * @param ids コンテンツのID配列
     * @param callback 処理の結果を受け取るコールバックです
     */
    public static void getCommonList(Context context, String[] ids, AppboxAsyncCallback<AppboxCommonListResponse> callback) {
        // The ids go out as given, and the response never passes through favorite marking,
        // whatever the resource says.
        AppboxClient.execute(new ContentByIdsRequest(context, ids), callback);
    }
}
