package jp.co.ma_go.marketing.bg;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TriggerTest extends BackgroundTest {
    private static final String ACTION = "jp.quavalor.appbox.marketing.sdk.action.";
    private static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    /** A device with location, Wi-Fi and Bluetooth on, its token registered, in an app that uses all sources and analytics. */
    @Before
    public void setUp() {
        Device.registered();
        Device.locationOn("GPS,Wi-Fi,iBeacon");
        Device.meta("APPBOX_USES_ANALYTICS", true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // the SDK's start in an app whose manifest names these sources registers the scan receivers, and the
        // alarm check sets the trigger list, whitelist and scan alarms
        AppboxMarketing.init(app);
        AppboxAlarmManager.checkAlarms(app);
        Jobs.fireAlarm(ACTION + "TRIGGER_LIST");
        Jobs.fireAlarm(ACTION + "WHITELIST");
    }

    private List<JSONObject> records(String kind) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String r : server.records(kind)) out.add(new JSONObject(r));
        return out;
    }

    /** The advertisement of an iBeacon: flags, then Apple's manufacturer data (type 2, length 21). */
    private static byte[] iBeacon(int major, int minor) {
        byte[] b = new byte[30];
        byte[] head = {2, 1, 6, 26, -1, 76, 0, 2, 21};
        System.arraycopy(head, 0, b, 0, head.length);
        String hex = UUID.replace("-", "");
        for (int i = 0; i < 16; i++) b[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        b[25] = (byte) (major >> 8);
        b[26] = (byte) major;
        b[27] = (byte) (minor >> 8);
        b[28] = (byte) minor;
        b[29] = -59;
        return b;
    }

    /** A Bluetooth scan alarm, during whose scan the beacon is seen at the given strength. */
    private void beaconScan(int rssi) {
        Jobs.fireAlarm(ACTION + "BLUETOOTH_SCAN");
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        assertTrue("a scan runs", Ui.waitUntil(() -> !adapter.getLeScanCallbacks().isEmpty(), Duration.ofSeconds(5)));
        adapter.getSingleLeScanCallback().onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), rssi, iBeacon(1, 2));
        assertTrue("the scan ends", Ui.waitUntil(() -> adapter.getLeScanCallbacks().isEmpty(), Duration.ofSeconds(10)));
    }

    @Test
    public void beaconEntryAndStayAreRecordedAndReported() throws Exception {
        beaconScan(-60);
        assertTrue(Ui.waitUntil(() -> !server.records("trigger_results").isEmpty(), Duration.ofSeconds(5)));
        JSONObject result = records("trigger_results").get(0);
        assertEquals(501, result.getLong("info_id"));
        JSONObject event = result.getJSONObject("event");
        assertEquals("iBeacon", event.getString("type"));
        assertEquals(UUID, event.getString("uuid"));
        assertEquals(1, event.getInt("major"));
        assertEquals(2, event.getInt("minor"));
        assertEquals(-60, event.getInt("rssi"));

        beaconScan(-70);
        beaconScan(-97);
        Jobs.fireAlarm(ACTION + "EVENT_SEND");
        List<String> sent = new ArrayList<>();
        for (JSONObject e : records("events")) if (e.getString("name").startsWith("_bluetooth.")) sent.add(e.getString("name") + "?" + e.getString("value"));
        String beacon = "minor=2&major=1&uuid=" + UUID + "&type=iBeacon";
        assertEquals(List.of("_bluetooth.in?" + beacon + "&rssi=-60&pModel=robolectric&pOsVer=15&pSdkVer=2.0.1",
                "_bluetooth.out?" + beacon + "&maxRssi=-60&pModel=robolectric&pOsVer=15&pSdkVer=2.0.1"), sent);
        assertEquals("a reported trigger is not reported again", 1, server.records("trigger_results").size());
    }

    @Test
    public void wifiEntryAndStayAreRecordedAndReported() throws Exception {
        Jobs.fireAlarm(ACTION + "TRIGGER_LIST");
        assertEquals("fetched again unchanged (304): the stored list stays", 2,
                server.requests().stream().filter(r -> r.startsWith("GET static /api/v1/trigger/")).count());
        wifiScan(-70);
        JSONObject result = records("trigger_results").get(0);
        assertEquals(502, result.getLong("info_id"));
        assertEquals("ShopWiFi", result.getJSONObject("event").getString("essid"));
        assertEquals("aa:bb:cc:dd:ee:ff", result.getJSONObject("event").getString("bssid"));

        wifiScan(-95);
        Jobs.fireAlarm(ACTION + "EVENT_SEND");
        List<String> sent = new ArrayList<>();
        for (JSONObject e : records("events")) if (e.getString("name").startsWith("_wifi.")) sent.add(e.getString("name"));
        assertEquals(List.of("_wifi.in", "_wifi.out"), sent);
        assertEquals(1, server.records("trigger_results").size());
    }

    /** A Wi-Fi scan alarm whose scan finds the shop's network at the given strength. */
    private void wifiScan(int level) {
        ScanResult shop = new ScanResult();
        shop.SSID = "ShopWiFi";
        shop.BSSID = "AA:BB:CC:DD:EE:FF";
        shop.level = level;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(shop));
        Jobs.fireAlarm(ACTION + "WIFI_SCAN");
        assertTrue("the scan results were handled", Jobs.ran.contains(ACTION + "WIFI_SCAN_RESULTS"));
        Jobs.ran.clear();
    }
}
