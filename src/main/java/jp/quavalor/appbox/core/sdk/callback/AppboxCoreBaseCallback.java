package jp.quavalor.appbox.core.sdk.callback;

import android.content.Context;

/**
 * 各クライアントの親の親Callback。
 */
@SuppressWarnings("unused")
public class AppboxCoreBaseCallback {

    /**
     * UserIdの発行結果を受け取るメソッド。オーバーライドして使う。
     * @param context Context
     * @param userId User ID
     */
    public void onGotUserId(Context context, String userId) {
    }
}
