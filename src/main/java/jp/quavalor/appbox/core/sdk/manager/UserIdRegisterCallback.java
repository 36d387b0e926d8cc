/*
 * First step of a two-step registration chain. It takes the user ID string from an earlier async
 * call and sends it in a UsersIdRegisterApiRequest. A RegisterResultCallback for the same context
 * and ID handles the outcome.
 */
package jp.quavalor.appbox.core.sdk.manager;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.core.sdk.net.UsersIdRegisterApiRequest;

import org.json.JSONException;

/**
 * Appbox システムへの登録時のコールバック.
 *
 */
public final class UserIdRegisterCallback implements AppboxAsyncCallback {

    public final Context context;

    public UserIdRegisterCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onComplete(Object result) {
        String userId = (String) result;
        try {
            UsersIdRegisterApiRequest request = new UsersIdRegisterApiRequest(context, userId);
            // The ID is passed along so the result callback can store exactly the value that was
            // registered.
            AppboxClient.execute(request, new RegisterResultCallback(context, userId));
        } catch (JSONException e) {
            // リクエストの生成に失敗した場合は何もしない.
        }
    }

    /**
     * Errors are dropped, so no registration request is sent.
     */
    @Override
    public final void onError(AppboxError error) {
        // ランタイムエラー（ネットワークエラーや JSON の不正）発生時のイベント.
    }

}
