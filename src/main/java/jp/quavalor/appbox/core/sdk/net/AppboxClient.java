/*
 * Entry points that hand work to AppboxAsyncTask. execute wraps an API request and its callback in
 * an ApiRequestListener, and downloadImage serves a bitmap from the app cache directory or,
 * failing that, passes the URL to ImageCacheTask.
 */
package jp.quavalor.appbox.core.sdk.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncTask;
import jp.quavalor.appbox.core.sdk.common.AppboxSdkState;
import jp.quavalor.appbox.core.sdk.manager.ApiRequestListener;
import jp.quavalor.appbox.core.sdk.manager.ImageCacheTask;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * ネットワーク通信のためのクライアントクラスです。
 */
public final class AppboxClient {

    /**
     * リクエストを実行します。
     *
     * @param request 実行したいAPIリクエストオブジェクト
     * @param callback リクエスト完了時に実行したい処理をラップするコールバック処理
     */
    public static void execute(BaseApiRequest request, AppboxAsyncCallback callback){
        // Without an app ID, no task is created: the callback, if there is one, gets an
        // InvalidTenantId error directly from this method, and the method returns.
        if (TextUtils.isEmpty(AppboxSdkState.getInstance().appId)){
            if (callback != null) {
                callback.onError(new AppboxError(AppboxError.ErrorType.InvalidTenantId, null, null));
            }
            return;
        }

        AppboxAsyncTask task = new AppboxAsyncTask(new ApiRequestListener(request, callback));
        task.execute(true);
    }

    /**
     * 画像をキャッシュする
     * @param context Context
     * @param url 画像ダウンロード用URL
     * @param callback Bitmap を非同期で返却する AppboxAsyncCallback
     */
    public static void downloadImage(Context context, final String url, final AppboxAsyncCallback<Bitmap> callback) {
        // キャッシュファイル名は URL の ":" と "/" を "_" に置換したもの
        File cache = new File(context.getCacheDir(), url.replaceAll("[:/]", "_"));
        Bitmap cacheBitmap = cache.exists() ? BitmapFactory.decodeFile(cache.getPath()) : null;
        if (cacheBitmap != null) {
            callback.onComplete(cacheBitmap);
        } else {
            AppboxAsyncTask task = new AppboxAsyncTask(new ImageCacheTask(context, url, callback));
            task.execute(false);
        }
    }

}
