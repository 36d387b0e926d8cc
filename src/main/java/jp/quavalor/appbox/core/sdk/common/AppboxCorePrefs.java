/*
 * Reads and writes the core SDK's active flag, last wake-up time and updated API version in the
 * private preferences file jp.quavalor.appbox_prefs. Writes go through the static editor in
 * AppboxPrefsHelper, which is created on first use and shared with that class's helpers, and each
 * write is committed synchronously. Reads fall back to a default when the stored value cannot be
 * read.
 */
package jp.quavalor.appbox.core.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * コアSDKに関連したデータを保管するクラス
 */
@SuppressWarnings( "WeakerAccess")
public final class AppboxCorePrefs {

    /**
     * @param context Context
     * @return アクティブ状態
     */
    public static boolean getActive(Context context) {
        return AppboxPrefsHelper.isActive(context);
    }

    /**
     * @param context Context
     * @param active アクティブ状態
     */
    public static void setActive(Context context, boolean active) {
        if(AppboxPrefsHelper.editor == null) {
            AppboxPrefsHelper.editor = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit();
        }
        AppboxPrefsHelper.editor.putBoolean("appbox_active", active);
        // commit writes to disk before returning, so this call blocks the calling thread.
        AppboxPrefsHelper.editor.commit();
    }

    /**
     * @param context Context
     * @return 最終ウェイクアップの時刻
     */
    public static String getLastWakeUpTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE);
        String temp;
        try {
            temp = prefs.getString("appbox_latest_wakeup_time", null);
        } catch (Exception e) {
            // A failed read, such as a value of another type stored under this key, is reported as
            // null, the same as an absent value.
            temp = null;
        }
        return temp;
    }

    /**
     * @param context Context
     * @param dateStr 時刻のテキスト
     */
    public static void setLastWakeUpTime(Context context, String dateStr) {
        AppboxPrefsHelper.saveString(context, "appbox_latest_wakeup_time", dateStr);
    }

    /**
     * @param context Context
     * @return 更新済みのAPIバージョン
     */
    public static int getApiVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE);
        int temp;
        try {
            temp = prefs.getInt("appbox_updated_api_version", 0);
        } catch (Exception e) {
            // 0 means no version has been saved yet.
            temp = 0;
        }
        return temp;
    }

    /**
     * 更新済みのAPIバージョンを保存
     * @param context Context
     */
    public static void setApiVersion(Context context) {
        if(AppboxPrefsHelper.editor == null) {
            AppboxPrefsHelper.editor = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit();
        }
        // The stored value is always 1, so getApiVersion returns 0 until this has run once and 1
        // afterwards.
        AppboxPrefsHelper.editor.putInt("appbox_updated_api_version", 1);
        AppboxPrefsHelper.editor.commit();
    }
}
