/*
 * Passes a new user ID to the callback class named in AppboxSdkState, which is built once by
 * reflection and then cached.
 */
package jp.quavalor.appbox.core.sdk.common;

import android.content.Context;
import android.util.Log;

import jp.quavalor.appbox.core.sdk.callback.AppboxCoreBaseCallback;

public final class AppboxUserIdDispatcher {

    // 設定されたクラス名から生成したCallbackを保持
    public static AppboxCoreBaseCallback callback;

    public static void dispatchUserIdCallback(Context context, String userId) {
        String clsName = AppboxSdkState.getInstance().callbackClassName;
        AppboxCoreBaseCallback target;
        // Without a configured name a fresh base callback is used, and its onGotUserId does
        // nothing.
        if(clsName == null || clsName.isEmpty()) {
            // コアSDKのみの場合に使うダミーデータ
            target = new AppboxCoreBaseCallback();
        }else{
            if(callback == null) {
                try {
                    Class<?> cls = Class.forName(clsName);
                    Object o = cls.newInstance();
                    // If the class cannot be loaded or instantiated, or is not an
                    // AppboxCoreBaseCallback, the base callback is cached instead, so the lookup
                    // is not retried.
                    if (o instanceof AppboxCoreBaseCallback) {
                        callback = (AppboxCoreBaseCallback) o;
                    }
                } catch (Exception e) {
                    Log.e("AppboxUserIdDispatcher", "Failed to create callback: " + clsName, e);
                }
                if (callback == null) {
                    callback = new AppboxCoreBaseCallback();
                }
            }
            target = callback;
        }

        target.onGotUserId(context, userId);
    }
}
