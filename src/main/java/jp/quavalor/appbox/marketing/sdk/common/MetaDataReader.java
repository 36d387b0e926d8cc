package jp.quavalor.appbox.marketing.sdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * メタデータ読み込み
 */
public final class MetaDataReader {
    /**
     * Filled on first read and kept for the life of the process. It also holds the per-source
     * flags that isLocationSourceEnabled stores.
     */
    private static Bundle metaDataCache;

    /**
     * マニフェストのApplication要素から、meta-dataを取得
     *
     * @param context Context
     * @return MetaData
     */
    public static Bundle getMetaData(Context context) {
        try {
            // A missing meta-data block or an unknown package yields an empty Bundle, so callers
            // never get null and each lookup falls back to its default. After a lookup failure the
            // empty Bundle is cached, and the manifest is not read again.
            if (metaDataCache == null) {
                ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                metaDataCache = app.metaData;
                if (metaDataCache == null) {
                    metaDataCache = new Bundle();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            metaDataCache = new Bundle();
        }
        return metaDataCache;
    }

    /**
     * 指定したメタデータ有効かチェック
     *
     * @param context Context
     * @param key     メタデータキー
     * @return true: 有効／false: 無効
     */
    public static boolean isMetaFlagEnabled(Context context, String key) {
        // Bundle.getBoolean returns false when the key is absent or not a boolean.
        return getMetaData(context).getBoolean(key);
    }

    public static String getMetaString(Context context, String key) {
        return getMetaData(context).getString(key);
    }

    /**
     * バックグラウンド位置測位の初回確認をスキップするフラグを取得
     *
     * @param context Context
     * @return true: スキップする／false: しない
     */
    public static boolean isSkipInitBackgroundLocation(Context context) {
        return getMetaData(context).getBoolean("APPBOX_SKIP_INIT_BACKGROUND_LOCATION", false);
    }

    /**
     * Analytics連携フラグ取得
     *
     * @param context Context
     * @return true: Analytics連携する／false: しない
     */
    public static boolean usesAnalytics(Context context) {
        return isMetaFlagEnabled(context, "APPBOX_USES_ANALYTICS");
    }

    /**
     * 位置測位ソース毎の位置測位利用フラグ取得
     *
     * @param context Context
     * @param name    位置測位ソース名
     * @return true: 位置測位ソースを使う／false: 使わない
     */
    private static boolean isLocationSourceEnabled(Context context, String name) {
        Bundle meta = getMetaData(context);
        // A per-source key such as APPBOX_LOCATION_SOURCES_GPS takes precedence over the
        // comma-separated list.
        String key = "APPBOX_LOCATION_SOURCES_" + name;
        boolean enabled;
        if (meta.containsKey(key)) {
            enabled = meta.getBoolean(key);
        } else {
            boolean match = false;
            String sources = meta.getString("APPBOX_LOCATION_SOURCES");
            if (sources != null) {
                // Entries are matched exactly, case-sensitively and without trimming. "GPS,Wi-Fi"
                // enables Wi-Fi, but "GPS, Wi-Fi" does not.
                String[] list = TextUtils.split(sources, ",");
                for (String source : list) {
                    if (source.equals(name)) {
                        match = true;
                        break;
                    }
                }
            }
            // The result is stored under the per-source key in the shared cached Bundle, so the
            // list is parsed at most once per source.
            meta.putBoolean(key, match);
            enabled = match;
        }
        return enabled;
    }

    /**
     * iBeacon利用フラグ取得
     *
     * @param context Context
     * @return true: iBeaconを使う／false: 使わない
     */
    public static boolean isBeaconScanEnabled(Context context) {
        return isIBeaconEnabled(context);
    }

    /**
     * イベントトラッキング利用フラグ
     *
     * @param context Context
     * @return true: イベントトラッキングする／false: しない
     */
    public static boolean usesEventTracking(Context context) {
        // Event tracking and push default to on when their key is absent. The other flags here
        // default to off.
        return getMetaData(context).getBoolean("APPBOX_USES_EVENT_TRACKING", true);
    }

    /**
     * GPS利用フラグ取得
     *
     * @param context Context
     * @return true: GPSを使う／false: 使わない
     */
    public static boolean isGpsEnabled(Context context) {
        return isLocationSourceEnabled(context, "GPS");
    }

    /**
     * iBeacon利用フラグ取得
     *
     * @param context Context
     * @return true: iBeaconを使う／false: 使わない
     */
    public static boolean isIBeaconEnabled(Context context) {
        return isLocationSourceEnabled(context, "iBeacon");
    }

    /**
     * 位置測位利用フラグ取得
     *
     * @param context Context
     * @return true: 位置測位を使う／false: 使わない
     */
    public static boolean isLocationEnabled(Context context) {
        // True if any of GPS, Wi-Fi or iBeacon is enabled by either the per-source key or the
        // list.
        return isGpsEnabled(context) || isWifiEnabled(context) || isIBeaconEnabled(context);
    }

    /**
     * プライバシーコントロール利用フラグ
     *
     * @param context Context
     * @return true: プライバシーコントロールする／false: しない
     */
    public static boolean usesPrivacyControl(Context context) {
        return getMetaData(context).getBoolean("APPBOX_USES_PRIVACY_CONTROL", false);
    }

    /**
     * Push利用フラグ取得
     *
     * @param context Context
     * @return true: Pushを使う／false: 使わない
     */
    public static boolean usesPush(Context context) {
        return getMetaData(context).getBoolean("APPBOX_USES_PUSH", true);
    }

    /**
     * Pushのみ利用フラグ取得
     *
     * @param context Context
     * @return true: Pushのみ使う／false: それ以外
     */
    public static boolean usesPushOnly(Context context) {
        return getMetaData(context).getBoolean("APPBOX_USES_PUSH_ONLY", false);
    }

    /**
     * Wi-Fi利用フラグ取得
     *
     * @param context Context
     * @return true: Wi-Fiを使う／false: 使わない
     */
    public static boolean isWifiEnabled(Context context) {
        return isLocationSourceEnabled(context, "Wi-Fi");
    }
}
