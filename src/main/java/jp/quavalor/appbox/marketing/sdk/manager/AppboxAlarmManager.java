/*
 * Keeps the SDK's periodic work on the alarm scheduler. checkAlarms either cancels every alarm
 * when the SDK is not active or re-arms each one. Each set method either hands a time to
 * AlarmScheduler or cancels its action when its feature checks fail. One-shot alarms take an
 * absolute time on the SystemClock.elapsedRealtime clock, while scheduleRandomized and
 * scheduleRepeating take a length in milliseconds. Two times persist in PrefsStore between calls:
 * the next app-alive time under appbox_next_app_alive and the next location alarm time, and
 * checkAlarms replays both. Each alarm is named by an action string, and a cancel only matches
 * when that string is identical to the one used to schedule it.
 */
package jp.quavalor.appbox.marketing.sdk.manager;

import android.content.Context;
import android.os.SystemClock;

import jp.quavalor.appbox.marketing.sdk.common.AlarmScheduler;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.device.BluetoothScanner;
import jp.quavalor.appbox.marketing.sdk.device.LocationTracker;
import jp.quavalor.appbox.marketing.sdk.device.WifiScanner;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;

public final class AppboxAlarmManager {

    /**
     * Calling it again re-arms most alarms from the current clock, since each set method
     * recomputes its time; the app-alive and location alarms are the exceptions, as both can reuse
     * a time saved in PrefsStore. Wi-Fi scanning is re-armed through setWifiScanInterval, not
     * setWifiScanAlarm.
     */
    public static void checkAlarms(Context context) {
        // When the SDK is not active, the privacy log gets an entry and all twelve actions are
        // cancelled, so no feature alarm survives a deactivation.
        if (!AppboxManager.isActive(context)) {
            PLog.FileLogger.writePrivacyControlLog(context, "PAlarmManager checkAlarms");
            cancelAllAlarms(context);
            return;
        }

        setAlarmStatusCheck(context);
        setDailyAlarm(context);
        setUpdateStatusAlarm(context);
        setEventSendAlarm(context);
        setAppAliveAlarm(context);
        setUserStatusAlarm(context);
        setLocationAlarm(context, PrefsStore.getLocationAlarmTime(context));

        setTriggerListAlarm(context);
        setWhitelistAlarm(context);

        setWifiScanInterval(context);
        setBluetoothScanAlarm(context);
    }

    public static void setRandomAppAliveAlarm(Context context) {
        // 207 to 230 hours from now
        long delay = (long) (Math.random() * 24) + 207L;
        // A whole hour count is turned into an absolute time; for example, Math.random() of 0.5
        // gives 12, so 219 hours, which is 788,400,000 ms past the current elapsedRealtime.
        long alarmClock = delay * 3600000L + SystemClock.elapsedRealtime();
        AlarmScheduler.scheduleAlarm(context, alarmClock, "jp.quavalor.appbox.marketing.sdk.action.ACTION_CHECK_APP_ALIVE");
        // Saving the absolute time lets setAppAliveAlarm re-arm the same moment on a later
        // checkAlarms instead of drawing a new one; at most 230 hours ahead, it stays within the
        // limit setAppAliveAlarm accepts.
        PrefsStore.putLong(context, "appbox_next_app_alive", alarmClock);
    }

    public static void recheckAlarms(Context context) {
        checkAlarms(context);
    }

    /**
     * Cancels the twelve actions this class schedules, including ones checkAlarms never sets, such
     * as the SDK-version alarm; the saved app-alive and location times in PrefsStore are left
     * untouched.
     */
    public static void cancelAllAlarms(Context context) {
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.TRIGGER_LIST");
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.WHITELIST");
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN");
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.BLUETOOTH_SCAN");
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.DAILY_ALARM");
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.EVENT_SEND");
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.CHECK_USER_STATUS");
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.ACTION_SEND_SDK_VERSION_CHANGED");
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.intent.LOCATION_ALARM");
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.ACTION_CHECK_ALARM_STATAUS");
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.ACTION_CHECK_APP_ALIVE");
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.CHECK_UPDATE_STATUS");
    }

    public static void setAlarmStatusCheck(Context context) {
        // A one-shot check one hour (3,600,000 ms) from now; each checkAlarms call pushes it
        // forward again.
        long timeDelay = SystemClock.elapsedRealtime() + 3600000L;
        AlarmScheduler.scheduleAlarm(context, timeDelay, "jp.quavalor.appbox.marketing.sdk.action.ACTION_CHECK_ALARM_STATAUS");
    }

    public static void setDailyAlarm(Context context) {
        // 82,800,000 ms is 23 hours, passed to scheduleRandomized as a length rather than an
        // absolute time.
        long timeDelay = 82800000L;
        AlarmScheduler.scheduleRandomized(context, timeDelay, "jp.quavalor.appbox.marketing.sdk.action.DAILY_ALARM");
    }

    public static void setUpdateStatusAlarm(Context context) {
        // All three location checks must pass: the manifest metadata flag, the stored preference
        // and the fused mode. If any one fails, the alarm is cancelled rather than left over from
        // an earlier call.
        if (!MetaDataReader.isLocationEnabled(context) || !PrefsStore.isLocationEnabled(context)
                || !LocationTracker.isLocationModeAllowed(context, "fused")) {
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.CHECK_UPDATE_STATUS");
            return;
        }
        // 180,000 ms, three minutes.
        long timeDelay = 180000L;
        AlarmScheduler.scheduleRandomized(context, timeDelay, "jp.quavalor.appbox.marketing.sdk.action.CHECK_UPDATE_STATUS");
    }

    public static void setEventSendAlarm(Context context) {
        // Event sending is armed every hour (3,600,000 ms) only while event tracking is enabled;
        // turning tracking off cancels the pending alarm on the next check.
        if (EventTracking.isEventTrackingEnabled(context)) {
            long interval = 3600000L;
            AlarmScheduler.scheduleRandomized(context, interval, "jp.quavalor.appbox.marketing.sdk.action.EVENT_SEND");
        } else {
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.EVENT_SEND");
        }
    }

    public static void setUserStatusAlarm(Context context) {
        // 579,600,000 ms is 161 hours.
        long interval = 579600000L;
        AlarmScheduler.scheduleRandomized(context, interval, "jp.quavalor.appbox.marketing.sdk.action.CHECK_USER_STATUS");
    }

    public static void setAppAliveAlarm(Context context) {
        // Reads back the absolute time that setRandomAppAliveAlarm saved.
        long nextAlive = PrefsStore.getLong(context, "appbox_next_app_alive");
        // With no stored time (0 or less), or one more than 828,000,000 ms (230 h) ahead of the
        // clock as after a reboot, it waits 828,000,000 ms. Otherwise it reuses
        // the stored absolute time.
        if (nextAlive <= 0 || nextAlive > SystemClock.elapsedRealtime() + 828000000L) {
            long timeDelay = 828000000L;
            AlarmScheduler.scheduleRandomized(context, timeDelay, "jp.quavalor.appbox.marketing.sdk.action.ACTION_CHECK_APP_ALIVE");
        } else {
            AlarmScheduler.scheduleAlarm(context, nextAlive, "jp.quavalor.appbox.marketing.sdk.action.ACTION_CHECK_APP_ALIVE");
        }
    }

    public static void setLocationAlarmJittered(Context context) {
        long interval = PrefsStore.getLocationIntervalMillis(context);
        double rand = Math.random();
        // Adds 1,000 to 4,999 ms after the stored interval; for example, rand of 0.25 gives (1.0 +
        // 1.0) * 1000 = 2,000 ms.
        int jitter = (int) ((rand * 4.0 + 1.0) * 1000.0);
        setLocationAlarm(context, SystemClock.elapsedRealtime() + interval + jitter);
    }

    /**
     * timeToAlarm is an absolute elapsedRealtime value, not a delay; checkAlarms passes the saved
     * one and setLocationAlarmJittered passes a fresh one.
     */
    public static void setLocationAlarm(Context context, long timeToAlarm) {
        if (LocationTracker.isLocationRequestAllowed(context)) {
            AlarmScheduler.scheduleAlarm(context, timeToAlarm, "jp.quavalor.appbox.marketing.sdk.intent.LOCATION_ALARM");
            // Only non-negative times are saved, so a negative value still reaches the scheduler
            // but leaves the previously saved time in place.
            if (timeToAlarm >= 0) {
                PrefsStore.setLocationAlarmTime(context, timeToAlarm);
            }
        } else {
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.intent.LOCATION_ALARM");
        }
    }

    public static void setTriggerListAlarm(Context context) {
        // Reads only the manifest metadata flags, unlike setWhitelistAlarm, which asks the
        // scanners. With both flags off nothing is scheduled, and in this class only
        // cancelAllAlarms cancels an existing TRIGGER_LIST alarm.
        if (MetaDataReader.isWifiEnabled(context) || MetaDataReader.isBeaconScanEnabled(context)) {
            // 1,800,000 ms, 30 minutes.
            long interval = 1800000L;
            AlarmScheduler.scheduleRandomized(context, interval, "jp.quavalor.appbox.marketing.sdk.action.TRIGGER_LIST");
        }
    }

    public static void setWhitelistAlarm(Context context) {
        boolean isWifiEnabled = WifiScanner.isWifiScanEnabled(context);
        boolean isBeaconEnabled = BluetoothScanner.isScanAllowed(context);
        if (isWifiEnabled || isBeaconEnabled) {
            // 10,800,000 ms, three hours.
            long interval = 10800000L;
            AlarmScheduler.scheduleRandomized(context, interval, "jp.quavalor.appbox.marketing.sdk.action.WHITELIST");
        } else {
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.WHITELIST");
        }
    }

    /**
     * One-shot form of the WIFI_SCAN alarm; checkAlarms arms the same action string through
     * setWifiScanInterval instead.
     */
    public static void setWifiScanAlarm(Context context) {
        if (WifiScanner.isWifiScanEnabled(context)) {
            // Jitter falls between -5,000 and 4,999 ms because the int cast truncates toward zero;
            // for example, Math.random() of 0.1 gives -4,000 ms.
            int jitter = (int) ((Math.random() - 0.5) * 10000.0);
            long timeToAlarm = SystemClock.elapsedRealtime() + WifiScanner.getScanIntervalMillis() + jitter;
            AlarmScheduler.scheduleAlarm(context, timeToAlarm, "jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN");
        } else {
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN");
        }
    }

    public static void setWifiScanInterval(Context context) {
        if (WifiScanner.isWifiScanEnabled(context)) {
            long interval = WifiScanner.getScanIntervalMillis();
            AlarmScheduler.scheduleRepeating(context, interval, "jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN");
        } else {
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN");
        }
    }

    public static void setBluetoothScanAlarm(Context context) {
        PLog.d("<BLT_DBG> setBluetoothScanAlarm()");
        // Follows the same pattern as Wi-Fi: the repeating interval comes from BluetoothScanner
        // for this context, and the alarm is cancelled whenever scanning is not allowed.
        if (BluetoothScanner.isScanAllowed(context)) {
            PLog.i("<BLT_DBG> setBluetoothScanAlarm: Set Bluetooth scan alarm.");
            long interval = BluetoothScanner.getScanIntervalMillis(context);
            AlarmScheduler.scheduleRepeating(context, interval, "jp.quavalor.appbox.marketing.sdk.action.BLUETOOTH_SCAN");
        } else {
            PLog.i("<BLT_DBG> setBluetoothScanAlarm: Cancel Bluetooth scan alarm.");
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.BLUETOOTH_SCAN");
        }
    }

    public static void setSdkVersionAlarm(Context context) {
        // One-shot 300,000 ms (five minutes) from now; checkAlarms does not set it, but
        // cancelAllAlarms removes it.
        long timeDelay = 300000L;
        AlarmScheduler.scheduleAlarm(context, SystemClock.elapsedRealtime() + timeDelay, "jp.quavalor.appbox.marketing.sdk.action.ACTION_SEND_SDK_VERSION_CHANGED");
    }
}
