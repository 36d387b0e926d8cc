/*
 * Receives the Boolean result of the user ID registration request. Only a true result changes
 * anything. It stores the user ID, runs AppboxUserIdDispatcher, records API version 1 and sets the
 * active flag, in that order. A false result or an error leaves stored state as it was.
 */
package jp.quavalor.appbox.core.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.common.AppboxPrefsHelper;
import jp.quavalor.appbox.core.sdk.common.AppboxUserIdDispatcher;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * Appbox システムへの登録時の結果を取得するコールバック.
 *
 */
public final class RegisterResultCallback implements AppboxAsyncCallback {

    public final Context  context;
    public final String   userId;

    public RegisterResultCallback(Context context, String userId) {
        this.context = context;
        this.userId  = userId;
    }

    @Override
    public final void onComplete(Object result) {
        // Unboxing cast: a null or non-Boolean result throws here before anything is saved.
        boolean isSuccess = (boolean) result;
        // 正常に登録された場合のみシステムに値を保存する.
        if (isSuccess) {
            // SharedPreference にマネージャが管理しているユーザ ID も保存する.
            AppboxPrefsHelper.saveString(context, "appbox_user_id", userId);
            // ユーザ ID の保存後、ライフサイクルに宣言されたコールバックメソッドにCallback を実行.
            AppboxUserIdDispatcher.dispatchUserIdCallback(context, userId);

            // SharedPreference に最新のバージョンを保存する.
            if (AppboxPrefsHelper.editor == null) {
                // The editor is shared through AppboxPrefsHelper, so both writes below go to the
                // same private prefs file, "jp.quavalor.appbox_prefs" (mode 0).
                AppboxPrefsHelper.editor = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit();
            }
            // The editor is a shared static, so this commit also writes any edits other code left
            // pending on it.
            SharedPreferences.Editor versionEditor = AppboxPrefsHelper.editor;
            versionEditor.putInt("appbox_updated_api_version", 1);
            versionEditor.commit();
            // SharedPreference に Appbox 有効化済を設定する。
            if (AppboxPrefsHelper.editor == null) {
                AppboxPrefsHelper.editor = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit();
            }
            SharedPreferences.Editor activeEditor = AppboxPrefsHelper.editor;
            activeEditor.putBoolean("appbox_active", true);
            activeEditor.commit();

        }
    }

    /**
     * Errors are ignored, so a failed registration leaves the user ID unsaved and appbox_active
     * unset.
     */
    @Override
    public final void onError(AppboxError error) {
        // ランタイムエラー（ネットワークエラーや JSON の不正）発生時のイベント.
    }

}
