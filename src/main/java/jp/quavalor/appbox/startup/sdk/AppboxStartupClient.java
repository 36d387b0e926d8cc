/*
 * Static entry points for the startup SDK. Each fetch method builds one request object
 * (SplashRequest, TutorialListRequest or AppUpdateRequest) for the given Context and passes it,
 * with the caller's callback, to AppboxClient.execute. getLocalSplashData instead reads the splash
 * JSON last saved in preferences, with no network call. The request classes supply the GET and the
 * JSON parsing that produce each typed response.
 */
package jp.quavalor.appbox.startup.sdk;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupAppUpdateResponse;
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupSplashResponse;
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupTutorialListResponse;
import jp.quavalor.appbox.startup.sdk.net.AppUpdateRequest;
import jp.quavalor.appbox.startup.sdk.net.SplashRequest;
import jp.quavalor.appbox.startup.sdk.net.TutorialListRequest;

public final class AppboxStartupClient {

    /**
     * スプラッシュオブジェクト取得APIのレスポンスを取得する
     * @param listener 結果受け取り用リスナー
     */
    public static void getSplashData(final Context context, final AppboxAsyncCallback<AppboxStartupSplashResponse> listener) {
        // A new SplashRequest is built on every call, and its onParseJson also stores the body
        // that getLocalSplashData reads later.
        AppboxClient.execute(new SplashRequest(context), listener);
    }

    /**
     * ローカルに保存されているスプラッシュオブジェクトを取得する
     * @return スプラッシュオブジェクト
     */
    public static AppboxStartupSplashResponse getLocalSplashData(final Context context) {
        // Returns null when no splash JSON is stored yet.
        return new SplashRequest(context).getCachedSplash();
    }

    /**
     * チュートリアル一覧取得APIのレスポンスを取得する
     * @param listener 結果受け取り用リスナー
     */
    public static void getTutorialList(final Context context, final AppboxAsyncCallback<AppboxStartupTutorialListResponse> listener) {
        AppboxClient.execute(new TutorialListRequest(context), listener);
    }

    /**
     * アップデートデータ取得APIのレスポンスを取得する
     * @param listener 結果受け取り用リスナー
     */
    public static void getAppUpdate(final Context context, final AppboxAsyncCallback<AppboxStartupAppUpdateResponse> listener) {
        AppboxClient.execute(new AppUpdateRequest(context), listener);
    }

    public static String getSdkVersion() {
        // Returned as a literal; nothing in these files derives it from build settings.
        return "1.0.0";
    }
}
