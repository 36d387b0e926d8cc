package jp.quavalor.appbox.marketing.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.common.AlarmScheduler;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.event.StayManager;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxAlarmManager;
import jp.quavalor.appbox.marketing.sdk.manager.SdkStatus;
import jp.quavalor.appbox.marketing.sdk.net.TriggerResultRequest;

import org.json.JSONException;

public final class BluetoothScanner {
    /**
     * The value is stored in seconds and only 5 to 60 is accepted. "15" gives 15000 ms. A missing,
     * non-numeric or out-of-range value falls back to 10000 ms.
     */
    public static long getScanIntervalMillis(Context context){
        PLog.d("<BLT_DBG> getBluetoothScanInterval()");
        long intervalMillis = 10000;
        try {
            String data = PrefsStore.getStringOrNull(context, "appbox_bluetooth_scan_interval");
            // A value set through setScanInterval takes precedence over the bundled resource.
            if (TextUtils.isEmpty(data)) {
                data = AppboxUtils.getStringResource(context, "appbox_bluetooth_scan_interval");
            }

            if(isValidScanInterval(Integer.parseInt(data))) {
                intervalMillis = Long.parseLong(data) * 1000;
            }
        } catch (Resources.NotFoundException | NumberFormatException e) {
            PLog.e(e);
        }
        PLog.i("<BLT_DBG> getBluetoothScanInterval: " + intervalMillis + " sec");
        return intervalMillis;
    }

    public static void onBluetoothStateChanged(Context context, Intent intent) {
        // Only the switch to ON reschedules. The trigger list is refreshed before the scan alarm
        // is set, so the first scan sees current rules.
        if (intent.getExtras().getInt("android.bluetooth.adapter.extra.STATE") == BluetoothAdapter.STATE_ON) {
            PLog.d("Bluetooth state changed: ON");
            AppboxAlarmManager.setTriggerListAlarm(context);
            TriggerManager.updateTriggerList(context);
            AppboxAlarmManager.setBluetoothScanAlarm(context);
        }
    }

    public static void dispatchRecords(Context context, TriggerRecord triggerRecord) {
        sendRecords(context, triggerRecord);
    }

    private static boolean isValidScanInterval(int interval) {
        if (interval >= 5 && interval <= 60) {
            return true;
        }
        PLog.e("popinto Bluetooth's scan interval value is invalid (" + interval + "). Please set between 5 and 60.");
        return false;
    }

    public static boolean setScanInterval(Context context, int interval) {
        if (!isValidScanInterval(interval)) {
            return false;
        }
        PrefsStore.putString(context, "appbox_bluetooth_scan_interval", String.valueOf(interval));
        AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.BLUETOOTH_SCAN");
        AppboxAlarmManager.setBluetoothScanAlarm(context);
        return true;
    }

    private static void sendRecords(final Context context, final TriggerRecord triggerRecord) {
        // Server reporting needs the SDK to be enabled and registered. Stay tracking below runs
        // regardless.
        if (PrefsStore.isEnabled(context) && PrefsStore.isServerRegistered(context)) {
            final HashMap<Long, TriggerRecord> findMatches = triggerRecord.findMatches(context);
            if (findMatches.size() > 0) {
                // The network request runs on its own thread so the scan callback is not blocked.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new TriggerResultRequest(context, findMatches).fetch();
                        } catch (IOException | JSONException e) {
                            PLog.e(e);
                        }
                    }
                }).start();
            }
        }
        if (MetaDataReader.usesAnalytics(context)) {
            StayManager.trackStay(context, triggerRecord);
        }
    }

    public static boolean canScanBluetooth(Context context) {
        return MetaDataReader.isBeaconScanEnabled(context) && PrefsStore.isLocationEnabled(context) && LocationTracker.isLocationModeAllowed(context, "bluetooth");
    }

    public static void scheduleScanAlarm(Context appContext) {
        PLog.d("<BLT_DBG> PBluetoothManager.BluetoothScanAlarm()");
        // Stay events are flushed using a window of 1.5 times the scan interval, so 10000 ms gives
        // 15000. This runs before the permission checks, so it also happens when scanning gets
        // cancelled.
        StayManager.flushStayEvents(appContext, "bluetooth", (long) (((float) getScanIntervalMillis(appContext)) * 1.5f));
        if (!isScanAllowed(appContext)) {
            PLog.d("<BLT_DBG> BluetoothScanAlarm Cancelled");
            AlarmScheduler.cancelAlarm(appContext, "jp.quavalor.appbox.marketing.sdk.action.BLUETOOTH_SCAN");
        } else if (AppboxUtils.canUseBackgroundLocation(appContext)) {
            if (MetaDataReader.isIBeaconEnabled(appContext)) {
                runIBeaconScan(appContext);
            }
        } else {
            PLog.d("<LOCATION_BLT_DBG> BluetoothScanAlarm Cancelled (background not access)");
            AlarmScheduler.cancelAlarm(appContext, "jp.quavalor.appbox.marketing.sdk.action.BLUETOOTH_SCAN");
        }
    }

    private static void runIBeaconScan(Context context) {
        PLog.d("<BLT_DBG> iBeacon scan start");
        PLog.FileLogger.writeLog("<iBeacon_DBG> scan start");
        // The thread keeps only the application context, never the caller's possibly shorter-lived
        // one.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                // A new callback per scan means each device is reported at most once per 3-second
                // window.
                BeaconScanCallback callback = new BeaconScanCallback(appContext);
                defaultAdapter.startLeScan(callback);
                try {
                    Thread.sleep((long) 3000);
                } catch (InterruptedException e) {
                    PLog.e(e);
                }
                defaultAdapter.stopLeScan(callback);
                PLog.FileLogger.writeLog("<iBeacon_DBG> scan stop");
                PLog.d("<BLT_DBG> iBeacon scan stop");
            }
        }).start();
    }

    public static boolean isScanAllowed(Context context) {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        // The null check on the adapter must come before isEnabled.
        return SdkStatus.hasPushToken(context) && canScanBluetooth(context) && defaultAdapter != null && defaultAdapter.isEnabled() && AppboxUtils.hasLocationAndBluetoothScanPermission(context);
    }

    public static class BeaconScanCallback implements BluetoothAdapter.LeScanCallback {
        private List<String> seenAddresses;
        private Context context;

        public BeaconScanCallback(Context context) {
            this.seenAddresses = new ArrayList<>();
            this.context = context;
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String address = device.getAddress();
            // The address is recorded before parsing. A device whose first packet in this scan is
            // not an iBeacon is therefore ignored for the rest of the scan.
            if (!this.seenAddresses.contains(address)) {
                this.seenAddresses.add(address);
                IBeaconRecord record = IBeaconRecord.parse(rssi, scanRecord);
                if (record != null) {
                    BluetoothScanner.dispatchRecords(this.context, record);
                    PLog.FileLogger.writeLog("<iBeacon_DBG> Device Found: uuid=" + record.uuid + " major=" + record.major + " minor=" + record.minor + " rssi=" + record.getRssi());
                }
            }
        }
    }
}
