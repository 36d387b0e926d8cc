package jp.quavalor.appbox.marketing.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncTask;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * Provides three asynchronous message queries that share one gate: a non-empty user ID and
 * isActive. When the gate passes, each query runs inside AppboxAsyncTask.doInBackground and calls
 * the callback directly from there; onPostExecute is empty. When the gate fails, onError receives
 * an InvalidUserId error synchronously on the caller's thread.
 */
public final class AppboxQueryManager {

    /**
     * メッセージのURLを非同期で取得します。
     *
     * @param context  コンテキスト
     * @param infoId   取得するメッセージのID
     * @param callback 非同期処理のコールバック
     */
    public static void fetchStringAsync(final Context context,
                                        final long infoId, final AppboxAsyncCallback<String> callback) {

        // id と appbox_active の存在チェック
        if (!TextUtils.isEmpty(AppboxCore.getUserId(context)) && AppboxManager.isActive(context)) {
            new AppboxAsyncTask(new AppboxAsyncTask.ApiListener() {
                @Override
                public String doInBackground() {
                    // A null URL is passed to onComplete as is. The background work never calls
                    // onError.
                    String url = MessageManager.getUrlIfAvailable(context, infoId);
                    callback.onComplete(url);
                    return null;
                }

                @Override
                public void onPostExecute(String result) {

                }
            }).execute(true);

        } else {
            // This branch is also reached when a user ID exists but the SDK is inactive or consent
            // is pending, and the error type is still InvalidUserId.
            callback.onError(new AppboxError(AppboxError.ErrorType.InvalidUserId, null, null));
        }
    }

    /**
     * キーに対する値があるかないかを非同期で判定します。
     *
     * @param context  コンテキスト
     * @param key      キー
     * @param callback 非同期処理のコールバック
     */
    public static void hasValueAsync(final Context context, final String key, final AppboxAsyncCallback<Boolean> callback) {

        // id と appbox_active の存在チェック
        if (!TextUtils.isEmpty(AppboxCore.getUserId(context)) && AppboxManager.isActive(context)) {
            new AppboxAsyncTask(new AppboxAsyncTask.ApiListener() {
                @Override
                public String doInBackground() {
                    // The result is true for any non-null return from fetchInfoList for the key.
                    boolean isContain = MessageManager.fetchInfoList(context, key) != null;
                    callback.onComplete(isContain);
                    return null;
                }

                @Override
                public void onPostExecute(String result) {

                }
            }).execute(true);

        } else {
            // The same gate and error apply as in fetchStringAsync, so callers cannot tell an
            // inactive SDK from a missing user ID.
            callback.onError(new AppboxError(AppboxError.ErrorType.InvalidUserId, null, null));
        }
    }

    /**
     * 現在の未読数を非同期で返します。
     *
     * @param context  コンテキスト
     * @param callback 非同期処理のコールバック
     */
    public static void fetchUnreadCountAsync(final Context context, final AppboxAsyncCallback<Integer> callback) {

        // id と appbox_active の存在チェック
        if (!TextUtils.isEmpty(AppboxCore.getUserId(context)) && AppboxManager.isActive(context)) {
            new AppboxAsyncTask(new AppboxAsyncTask.ApiListener() {
                @Override
                public String doInBackground() {
                    // 未読数取得のために、最新の情報リストを取得
                    MessageManager.fetchInfoList(context, "unreadCount");

                    // 未読数を取得
                    final int unreadCount = MessageManager.getUnreadCount(context);
                    // The callback runs on the thread that executes doInBackground, not through
                    // onPostExecute.
                    callback.onComplete(unreadCount);

                    return null;
                }

                @Override
                public void onPostExecute(String result) {

                }
            }).execute(true);

        } else {
            // Reached synchronously without starting a task, so the callback fires before this
            // method returns.
            callback.onError(new AppboxError(AppboxError.ErrorType.InvalidUserId, null, null));
        }

    }
}
