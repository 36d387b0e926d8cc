package jp.quavalor.appbox.marketing.sdk;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.device.BluetoothScanner;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxSettingsManager;

/**
 * Public settings facade with static methods only. Every call delegates to AppboxSettingsManager
 * or BluetoothScanner.
 */
public final class AppboxSettingUtils {

    private AppboxSettingUtils() {}

    /**
     * プッシュ通知を受信するかどうかを設定
     *
     * @param context コンテキスト
     * @param enable プッシュ通知を受信するかどうか
     * @param callback 結果通知のコールバック
     */
    public static void setPushEnabled(final Context context, boolean enable, final AppboxAsyncCallback<Boolean> callback) {
        // The result arrives asynchronously through callback, not as a return value.
        AppboxSettingsManager.setAppboxEnabled(context, enable, callback);
    }

    /**
     * プッシュ通知を受信するかどうかを取得
     * @param context コンテキスト
     * @return プッシュ通知を受信するかどうか
     */
    public static boolean isPushEnabled(final Context context) {
        return AppboxSettingsManager.isEnabled(context);
    }

    /**
     * 通知受信時にサウンドを鳴らすかどうかを設定
     *
     * @param context コンテキスト
     * @param sound サウンドを鳴らすかどうか
     */
    public static void setSoundEnabled(final Context context, boolean sound) {
        AppboxSettingsManager.setSoundEnabled(context, sound);
    }

    /**
     * 通知受信時にサウンドを鳴らすかどうかを取得
     *
     * @param context コンテキスト
     * @return サウンドを鳴らすかどうか
     */
    public static boolean isSoundEnabled(final Context context) {
        return AppboxSettingsManager.isSoundEnabled(context);
    }

    /**
     * 通知受信時にバイブレーションするかどうかを設定
     *
     * @param context コンテキスト
     * @param vibe バイブレーションするかどうか
     */
    public static void setVibrationEnabled(final Context context, final boolean vibe) {
        AppboxSettingsManager.setVibrationEnabled(context, vibe);
    }

    /**
     * 通知受信時にバイブレーションするかどうかを取得
     *
     * @param context コンテキスト
     * @return バイブレーションするかどうか
     */
    public static boolean isVibrationEnabled(final Context context) {
        return AppboxSettingsManager.isVibrationEnabled(context);
    }

    /**
     * Appboxによるイベントトラッキング機能を利用するかどうかを設定
     *
     * @param context コンテキスト
     * @param isEnabled 利用するかどうか
     */
    public static void setEventTrackingEnabled(final Context context, final boolean isEnabled) {
        //Appboxによる一括でのイベントトラッキングを行う場合
        if(MetaDataReader.isMetaFlagEnabled(context, "APPBOX_USES_EVENT_TRACKING_METHOD")){
            // Without the APPBOX_USES_EVENT_TRACKING_METHOD meta flag, the value is discarded and
            // nothing is stored.
            AppboxSettingsManager.setEventTrackingEnabled(context,isEnabled);
        }
    }

    /**
     * Appboxによるイベントトラッキング機能を利用しているかどうかを取得
     *
     * @param context コンテキスト
     * @return 利用しているかどうか
     */
    public static boolean isEventTrackingEnabled(final Context context) {
        //Appboxによる一括でのイベントトラッキングを行う場合
        if(MetaDataReader.isMetaFlagEnabled(context, "APPBOX_USES_EVENT_TRACKING_METHOD")){
            return AppboxSettingsManager.isEventTrackingEnabled(context);
        }else{
            // Without the meta flag this always returns true, whatever was passed to
            // setEventTrackingEnabled.
            return true;
        }
    }

    /**
     * 位置情報の取得を行うかを設定
     *
     * @param context コンテキスト
     * @param isEnabled 取得するかどうか
     */
    public static void setLocationEnabled(final Context context, final boolean isEnabled, final AppboxAsyncCallback<Boolean> callback) {
        AppboxSettingsManager.setLocationEnabled(context, isEnabled, callback);
    }

    /**
     * 位置情報の取得を行うかどうかを取得
     *
     * @param context コンテキスト
     * @return 取得するかどうか
     */
    public static boolean isLocationEnabled(final Context context) {
        return AppboxSettingsManager.isLocationEnabled(context);
    }

    /**
     * 位置情報をどのサービスから取得するかを設定
     *
     * @param context コンテキスト
     * @param type 位置情報の取得モード
     * @param callback 結果通知のコールバック
     */
    public static void setLocationSource(final Context context, final String type, final AppboxAsyncCallback<Boolean> callback) {
        // The string mode goes to setLocationMode, while the boolean overload uses
        // setLocationServices. Both report through callback.
        AppboxSettingsManager.setLocationMode(context, type, callback);
    }

    /**
     * 位置情報をどのサービスから取得するかを設定
     *
     * @param context コンテキスト
     * @param isLPS Location Providerから取得するか
     * @param isNPS Wi-Fi / 基地局情報から取得するか
     * @param isGPS GPSから取得するか
     * @param callback 結果通知のコールバック
     */
    public static void setLocationSource(final Context context, final boolean isLPS, final boolean isNPS, final boolean isGPS, final AppboxAsyncCallback<Boolean> callback) {
        // Each flag selects one source independently: LPS for the location provider, NPS for Wi-Fi
        // and cell towers, GPS for GPS.
        AppboxSettingsManager.setLocationServices(context, isLPS, isNPS, isGPS, callback);
    }

    /**
     * 位置情報をどのサービスから取得するかを取得
     *
     * @param context コンテキスト
     * @return 位置情報の取得モード
     */
    public static String getLocationMode(final Context context) {
        return AppboxSettingsManager.getLocationMode(context);
    }

    /**
     * Bluetoothの走査間隔（秒）を取得
     *
     * @param context コンテキスト
     * @return 走査間隔（秒）
     */
    public static int getBluetoothScanInterval(final Context context){
        // The stored interval is in milliseconds, and integer division truncates to whole seconds,
        // so 1500 ms reads back as 1.
        return (int)(BluetoothScanner.getScanIntervalMillis(context) / 1000L);
    }

    /**
     * Bluetoothの走査間隔（秒）を設定
     *
     * @param context コンテキスト
     * @param second 秒
     */
    public static boolean setBluetoothScanInterval(final Context context, int second){
        // The value is passed on in seconds, and the boolean result from BluetoothScanner is
        // returned as is.
        return BluetoothScanner.setScanInterval(context, second);
    }

}
