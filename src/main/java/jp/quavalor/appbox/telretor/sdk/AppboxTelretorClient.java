/*
 * Static entry points that build a published-layout request from the given context and pass it to
 * AppboxClient.execute, with the caller's callback receiving the outcome. The list request hands
 * the callback over as is. The detail request also carries the layout key and wraps the callback
 * in LayoutDetailCallbackAdapter, which forwards both completion and error to it.
 */
package jp.quavalor.appbox.telretor.sdk;

import android.content.Context;

import androidx.annotation.NonNull;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.telretor.sdk.manager.LayoutDetailCallbackAdapter;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutDetailResponse;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutListResponse;
import jp.quavalor.appbox.telretor.sdk.net.PublishedLayoutDetailRequest;
import jp.quavalor.appbox.telretor.sdk.net.PublishedLayoutListRequest;

/**
 * AppBox TelreTor SDKのクライアント
 */
public final class AppboxTelretorClient {

    /**
     * AppBoxFreelayout用SDKバージョン
     */
    @NonNull private static final String SDK_VERSION = "2.0.1";

    /**
     * FreeLayout公開済みの一覧を取得します。
     *
     * @param context Context
     * @param callback コールバック
     */
    public static void getTelretorList(@NonNull Context context, @NonNull AppboxAsyncCallback<AppboxPublishedLayoutListResponse> callback) {
        // Only the context goes into this request; unlike getTelretorDetail, no layout key is
        // supplied.
        PublishedLayoutListRequest request = new PublishedLayoutListRequest(context);
        AppboxClient.execute(request, callback);
    }

    /**
     * FreeLayout公開済みを取得します。
     *
     * @param layoutKey レイアウトキー
     * @param context Context
     * @param callback コールバック
     */
    public static void getTelretorDetail(@NonNull Context context, @NonNull String layoutKey, @NonNull AppboxAsyncCallback<AppboxPublishedLayoutDetailResponse> callback) {
        PublishedLayoutDetailRequest request = new PublishedLayoutDetailRequest(context, layoutKey);
        AppboxClient.execute(request, new LayoutDetailCallbackAdapter(callback));
    }

    /**
     * 本SDKで使用しているライブラリのバージョン情報を取得します。
     *
     * @return バージョン
     */
    @NonNull
    public static String getSdkVersion() {
        // This is a fixed constant, so it is available without a context or any network call.
        return SDK_VERSION;
    }
}
