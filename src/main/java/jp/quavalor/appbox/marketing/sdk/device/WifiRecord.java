/*
 * Holds one scanned WiFi network: its SSID, lowercased BSSID and signal level. It matches the
 * network against the wifi trigger table, skipping ids already sent or inside an active
 * do_not_retry window.
 */
package jp.quavalor.appbox.marketing.sdk.device;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.quavalor.appbox.marketing.sdk.common.PLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiRecord extends TriggerRecord {
    public String ssid;
    public String bssid;
    public int rssi;

    public WifiRecord() {
    }

    public WifiRecord(ScanResult scanResult) {
        this.ssid = scanResult.SSID;
        // Lowercased so the BSSID compared in findMatches and sent in toQueryParams and toJson
        // uses one case.
        this.bssid = scanResult.BSSID.toLowerCase();
        this.rssi = scanResult.level;
    }

    @Override
    public String buildSelection() {
        // Both names are quoted through sqlEscapeString, and rssi is formatted as a plain integer.
        return String.format("(name_type = %s OR name_type = %s) AND rssi <= %d", new Object[]{DatabaseUtils.sqlEscapeString(this.ssid + "_ESSID"), DatabaseUtils.sqlEscapeString(this.bssid + "_BSSID"), this.rssi});
    }

    @Override
    public HashMap<Long, TriggerRecord> findMatches(Context context) {
        Cursor cursor = null;

        HashMap<Long, TriggerRecord> result;
        try {
            long now = System.currentTimeMillis();
            // The argument order follows the placeholders: the three match branches, then the
            // current time for the do_not_retry test.
            String[] selectionArgs = new String[]{this.ssid, String.valueOf(this.rssi), this.bssid, String.valueOf(this.rssi), this.ssid, this.bssid, String.valueOf(this.rssi), String.valueOf(now)};
            SQLiteDatabase database = TriggerDatabase.getReadableDb(context);
            // A row matches on ESSID alone, BSSID alone or both, when its stored rssi is at or
            // below the scanned level. A stored -70 matches a scan of -60 but not one of -80. The
            // left joins drop ids already in sent and ids whose retry window covers the current
            // time.
            cursor = database.rawQuery("SELECT * FROM wifi LEFT JOIN sent USING (info_id) LEFT JOIN do_not_retry USING (info_id) WHERE (essid = ? AND bssid IS NULL AND rssi <= ? OR essid IS NULL AND bssid = ? AND rssi <= ? OR essid = ? AND bssid = ? AND rssi <= ?) AND sent.info_id IS NULL AND (do_not_retry.info_id IS NULL OR ? NOT BETWEEN start AND end)", selectionArgs);
            HashMap<Long, TriggerRecord> outputsMap = new HashMap();

            while(cursor.moveToNext()) {
                long infoId = cursor.getLong(cursor.getColumnIndex("info_id"));
                // Every matched id maps to this same record, and a repeated id is stored only
                // once.
                outputsMap.put(infoId, this);
            }

            result = outputsMap;
        } catch (SQLException e) {
            PLog.e(e);
            result = new HashMap();
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    public String getTableName() {
        return "wifi";
    }

    @Override
    public String toQueryParams() {
        // Stays null if the UTF-8 encoding is reported as unsupported.
        String result = null;

        try {
            result = "bssid=" + URLEncoder.encode(this.bssid, "UTF-8") + "&essid=" + URLEncoder.encode(this.ssid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PLog.e(e);
        }

        return result;
    }

    @Override
    public int getRssi() {
        return this.rssi;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("type", "WiFi");
        obj.put("essid", this.ssid);
        obj.put("bssid", this.bssid);
        obj.put("rssi", this.rssi);
        return obj;
    }
}
