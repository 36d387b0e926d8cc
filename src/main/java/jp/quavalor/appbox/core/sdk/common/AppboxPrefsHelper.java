/*
 * Wraps the private preferences file jp.quavalor.appbox_prefs for the core SDK, holding one static
 * editor that AppboxCorePrefs also reuses. Writes commit synchronously. Reads return a fixed
 * default when the value cannot be read, and the temporary user ID is hidden whenever privacy
 * control is denied.
 */
package jp.quavalor.appbox.core.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;

/**
 * SharedPreferences操作のクラス
 */
@SuppressWarnings( {"WeakerAccess", "unused"})
public final class AppboxPrefsHelper {

    public static SharedPreferences.Editor editor;

    /**
     * 必要に応じてPrefsにUserTempIdを保存
     * @param context Context
     * @param tempId User Temp ID
     */
    public static void saveUserTempId(Context context, String tempId) {
        // An empty ID is ignored, so a stored one is not overwritten; a null tempId throws
        // NullPointerException here.
        if (!tempId.isEmpty()) {
            saveString(context, "appbox_user_temp_id", tempId);
        }
    }

    /**
     * Prefsに文字列を保存する
     * @param context Context
     * @param key Key
     * @param value Value
     */
    public static void saveString(Context context, String key, String value) {
        if(editor == null) {
            editor = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit();
        }
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * @param context Context
     * @return アクティブ状態
     */
    public static boolean isActive(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE);
        boolean active;
        try {
            // Defaults to true, so the SDK counts as active until setActive(false) has been
            // stored.
            active = prefs.getBoolean("appbox_active", true);
        } catch (Exception e) {
            active = true;
        }
        return active;
    }

    /**
     * @param context Context
     * @return ユーザーテンポラリーID
     */
    public static String getUserTempId(Context context) {
        // Returning null here makes callers such as onActivityResumed skip user ID registration
        // while privacy control is denied.
        if(AppboxMarketing.checkPrivacyControlDenied(context)) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE);
        String userTempId;
        try {
            userTempId = prefs.getString("appbox_user_temp_id", null);
        } catch (Exception e) {
            userTempId = null;
        }
        return userTempId;
    }
}
