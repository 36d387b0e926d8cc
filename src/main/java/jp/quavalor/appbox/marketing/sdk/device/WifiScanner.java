/*
 * Drives WiFi scanning for triggers and stay analytics. An alarm calls onWifiScanAlarm, which
 * checks that scanning is allowed, cancels the alarm if it is not, and otherwise starts a scan
 * under a shared WiFi lock. onWifiScanResult turns the results into WifiRecord objects. It uploads
 * any trigger matches when the SDK is enabled and registered with the server, and records stays
 * when analytics is in use. Both entry points recheck isWifiScanEnabled and background location
 * access.
 */
package jp.quavalor.appbox.marketing.sdk.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.common.AlarmScheduler;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.event.StayManager;
import jp.quavalor.appbox.marketing.sdk.manager.SdkStatus;
import jp.quavalor.appbox.marketing.sdk.net.TriggerResultRequest;

import org.json.JSONException;

public final class WifiScanner {
    /**
     * Class object guarding the creation and release of the static WiFi lock.
     */
    private static final Object lock = WifiScanner.class;
    private static WifiManager.WifiLock wifiLock;

    private WifiScanner() {
    }

    public static long getScanIntervalMillis() {
        // Fixed at 30000 ms; half of it becomes the flush threshold in saveScanResults.
        return 30000L;
    }

    /**
     * Tracks the stay of each scanned network, then flushes the stay events of type wifi.
     */
    private static void saveScanResults(Context context, List<WifiRecord> scanResults) {
        Iterator<WifiRecord> iterator = scanResults.iterator();

        while (iterator.hasNext()) {
            WifiRecord record = iterator.next();
            StayManager.trackStay(context, record);
        }

        // Passes 15000 ms, half the scan interval, as the flush threshold.
        StayManager.flushStayEvents(context, "wifi", getScanIntervalMillis() / 2L);
    }

    private static void uploadScanResults(Context context, List<WifiRecord> scanResults) {
        // Matches from all records merge into one map. If two networks match the same info_id, the
        // later record in the list wins.
        HashMap<Long, TriggerRecord> records = new HashMap();
        Iterator<WifiRecord> iterator = scanResults.iterator();

        while (iterator.hasNext()) {
            WifiRecord record = iterator.next();
            records.putAll(record.findMatches(context));
        }

        // No request is sent when nothing matched. JSON and IO errors are logged and dropped.
        if (records.size() > 0) {
            try {
                (new TriggerResultRequest(context, records)).fetch();
            } catch (JSONException | IOException e) {
                PLog.e(e);
            }
        }

    }

    public static boolean isWifiScanEnabled(Context context) {
        // Either the enabled preference or analytics use lets the check proceed; every further
        // condition must then hold.
        if (PrefsStore.isEnabled(context) || MetaDataReader.usesAnalytics(context)) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            return SdkStatus.hasPushToken(context)
                    && isWifiSupported(context) && wifiManager != null
                    && wifiManager.isWifiEnabled()
                    && AppboxUtils.hasFineLocationPermission(context)
                    && AppboxUtils.isLocationEnabled(context);
        } else {
            return false;
        }
    }

    public static boolean isWifiSupported(Context context) {
        return MetaDataReader.isWifiEnabled(context)
                && PrefsStore.isLocationEnabled(context)
                && LocationTracker.isLocationModeAllowed(context, "wifi");
    }

    public static void onWifiScanAlarm(Context context) {
        PLog.d("PWifiManager.onWifiScanAlarm()");
        // When scanning is not allowed, the alarm itself is cancelled so it stops firing.
        if (!isWifiScanEnabled(context)) {
            PLog.d("WifiScanAlarm Cancelled");
            AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN");
        } else {
            if (AppboxUtils.canUseBackgroundLocation(context)) {
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                synchronized(lock) {
                    // Created once and reused across alarms.
                    if (wifiLock == null) {
                        wifiLock = wifiManager.createWifiLock(2, "appbox");
                    }
                }

                // The lock is held only for the startScan call and is released in finally even if
                // that call throws.
                wifiLock.acquire();

                try {
                    wifiManager.startScan();
                    PLog.FileLogger.writeLog("<WIFI_DBG> scan start");
                } finally {
                    synchronized(lock) {
                        if (wifiLock != null) {
                            wifiLock.release();
                        }
                    }
                }
            } else {
                PLog.d("<LOCATION_WIFI_DBG> WifiScanAlarm Cancelled (background not access)");
                AlarmScheduler.cancelAlarm(context, "jp.quavalor.appbox.marketing.sdk.action.WIFI_SCAN");
            }

        }
    }

    public static void onWifiScanResult(Context context) {
        if (isWifiScanEnabled(context)) {
            // Without background location access the results are dropped, but unlike the alarm
            // path nothing is cancelled.
            if (!AppboxUtils.canUseBackgroundLocation(context)) {
                PLog.d("<LOCATION_WIFI_DBG> WifiScanResult Cancelled (background not access)");
            } else {
                WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                List<ScanResult> scanResults = wifiManager.getScanResults();
                // A null list from the manager skips both the upload and stay tracking.
                if (scanResults != null) {
                    ArrayList<WifiRecord> wifiRecords = new ArrayList();
                    Iterator<ScanResult> iterator = scanResults.iterator();

                    while(iterator.hasNext()) {
                        ScanResult result = (ScanResult)iterator.next();
                        wifiRecords.add(new WifiRecord(result));
                        PLog.FileLogger.writeLog("<WIFI_DBG> scan result: ESSID=" + result.SSID + " BSSID=" + result.BSSID + " rssi=" + result.level);
                    }

                    // Upload and stay tracking are independent, so both can run for the same scan.
                    if (PrefsStore.isEnabled(context) && PrefsStore.isServerRegistered(context)) {
                        uploadScanResults(context, wifiRecords);
                    }

                    if (MetaDataReader.usesAnalytics(context)) {
                        saveScanResults(context, wifiRecords);
                    }

                }
            }
        }
    }
}
