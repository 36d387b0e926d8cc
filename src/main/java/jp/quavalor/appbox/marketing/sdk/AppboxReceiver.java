/*
 * Receives system broadcasts and, only while the SDK reports itself active, turns them into SDK
 * background work. On boot, if a push token exists, it zeroes three stored times, starts two
 * service actions, registers the periodic alarms again and schedules a one-shot check a minute
 * later. Wi-Fi scan results are passed on as a service action. Bluetooth state changes go on as
 * the received intent with its action renamed, and any other action is forwarded to the work
 * service unchanged.
 */
package jp.quavalor.appbox.marketing.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.format.DateUtils;

import jp.quavalor.appbox.marketing.sdk.common.AlarmScheduler;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxAlarmManager;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxManager;
import jp.quavalor.appbox.marketing.sdk.manager.SdkStatus;

public final class AppboxReceiver extends BroadcastReceiver {
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    @Override
    public void onReceive(Context context, Intent intent) {
        PLog.d("<BROADCAST_DBG> [AppboxReceiver] onReceive()");
        // An intent or action that is null is dropped before anything is logged or checked.
        if (intent != null && intent.getAction() != null) {
            PLog.i("<BROADCAST_DBG> [AppboxReceiver] Received Broadcast: " + intent.getAction());
            // While the SDK is inactive, only a privacy log entry is written and no service or
            // alarm is started.
            if (!AppboxManager.isActive(context)) {
                PLog.FileLogger.writePrivacyControlLog(context, "AppboxReceiver onReceive");
                return;
            }
            handleIntent(context, intent);
        }
    }

    private void handleIntent(Context context, Intent intent) {
        // The action cannot be null here because onReceive checked it before calling.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            PLog.i("<BROADCAST_DBG> [AppboxReceiver] Received BOOT_COMPLETED");
            // Without a push token the whole boot reset is skipped.
            if (SdkStatus.hasPushToken(context)) {
                // These stored times are set to 0 before the alarms below are registered again,
                // since AlarmManager alarms do not survive a reboot.
                PrefsStore.setLocationAlarmTime(context, 0L);
                PrefsStore.setLocationRequestTime(context, 0L);
                PrefsStore.setGetInfoAlarmTime(context, 0L);
                AppboxUtils.startServiceWithAction(context, "jp.quavalor.appbox.marketing.sdk.action.DAILY_ALARM");
                AppboxUtils.startServiceWithAction(context, "jp.quavalor.appbox.marketing.sdk.action.ACTION_CHECK_APP_ALIVE");
                AppboxAlarmManager.setDailyAlarm(context);
                AppboxAlarmManager.setTriggerListAlarm(context);
                AppboxAlarmManager.setWhitelistAlarm(context);
                AppboxAlarmManager.setEventSendAlarm(context);
                AppboxAlarmManager.setUpdateStatusAlarm(context);
                // The trigger uses elapsed time since boot, so an elapsedRealtime of 5,000 ms
                // gives a trigger of 65,000 ms.
                AlarmScheduler.scheduleAlarm(
                        context,
                        SystemClock.elapsedRealtime() + (60 * DateUtils.SECOND_IN_MILLIS),
                        "jp.quavalor.appbox.marketing.sdk.intent.COMPLETE_CHECK"
                );
                AppboxAlarmManager.setUserStatusAlarm(context);
            }
        } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            PLog.i("<BROADCAST_DBG> [AppboxReceiver] Received WiFi SCAN_RESULTS");
            AppboxUtils.startServiceWithAction(context, "jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN_RESULTS");
        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            PLog.i("<BROADCAST_DBG> [AppboxReceiver] Received Device Bluetooth STATE_CHANGED");
            // The same intent object is renamed, so the Bluetooth broadcast's extras reach the
            // work service with it.
            intent.setAction("jp.quavalor.appbox.marketing.sdk.action.ACTION_BLUETOOTH_STATE_CHANGED");
            AppboxUtils.startWorkService(context, intent);
        } else {
            PLog.i("[AppboxReceiver] Received Other Intent Action! " + intent.getAction());
            // Any unmatched action, including the install referrer action named above, reaches the
            // work service unchanged.
            AppboxUtils.startWorkService(context, intent);
        }
    }

}
