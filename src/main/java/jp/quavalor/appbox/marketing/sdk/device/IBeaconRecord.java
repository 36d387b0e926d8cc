package jp.quavalor.appbox.marketing.sdk.device;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.quavalor.appbox.marketing.sdk.common.PLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class IBeaconRecord extends TriggerRecord {
    public String uuid;
    public int major;
    public int minor;
    public int rssi;

    private IBeaconRecord() {
    }

    /**
     * Returns null for any record that is not iBeacon-shaped. The byte positions below assume the
     * advertisement starts with a 3-byte flags structure.
     */
    public static IBeaconRecord parse(int rssi, byte[] scanRecord) {
        // iBeacon advertisement: manufacturer specific data of company 0x004C, type 0x02, length 0x15
        if (scanRecord.length >= 30 && scanRecord[0] == 2 && scanRecord[3] == 26 && scanRecord[4] == -1
                && scanRecord[5] == 76 && scanRecord[6] == 0 && scanRecord[7] == 2 && scanRecord[8] == 21) {
            StringBuilder sb = new StringBuilder();
            // Bytes 9 to 24 are the 16-byte UUID. Dashes after bytes 12, 14, 16 and 18 give the
            // 8-4-4-4-12 layout.
            for (int i = 9; i <= 24; i++) {
                int aByte = scanRecord[i] & 0xFF;
                sb.append(Character.forDigit(aByte >> 4 & 0xF, 16));
                sb.append(Character.forDigit(aByte & 0xF, 16));
                if (i == 12 || i == 14 || i == 16 || i == 18) {
                    sb.append('-');
                }
            }

            IBeaconRecord record = new IBeaconRecord();
            record.uuid = sb.toString().toLowerCase();
            // Big-endian 16-bit value, so bytes 0x01 0x02 give 258. Masking keeps bytes of 0x80
            // and above from turning negative.
            record.major = ((scanRecord[25] & 0xFF) << 8) + (scanRecord[26] & 0xFF);
            record.minor = ((scanRecord[27] & 0xFF) << 8) + (scanRecord[28] & 0xFF);
            record.rssi = rssi;
            return record;
        }
        return null;
    }

    @Override
    public String buildSelection() {
        // The uuid goes through sqlEscapeString and rssi is formatted with %d, so neither value
        // can break the SQL text.
        return String.format("name_type = %s AND rssi <= %d", DatabaseUtils.sqlEscapeString(uuid + "_iBeacon"), rssi);
    }

    @Override
    public HashMap<Long, TriggerRecord> findMatches(Context context) {
        Cursor query = null;
        try {
            SQLiteDatabase database = TriggerDatabase.getReadableDb(context);
            long currentTimeMillis = System.currentTimeMillis();
            // A rule matches at one of three levels: uuid only, uuid plus major, or uuid plus
            // major plus minor. It also matches only when its rssi threshold is at or below the
            // measured signal. Rules already sent, or inside a do_not_retry window that covers
            // now, are left out.
            query = database.rawQuery("SELECT * FROM ibeacon LEFT JOIN sent USING (info_id) LEFT JOIN do_not_retry USING (info_id) WHERE (uuid = ? AND major IS NULL AND minor IS NULL AND rssi <= ? OR uuid = ? AND major = ? AND minor IS NULL AND rssi <= ? OR uuid = ? AND major = ? AND minor = ? AND rssi <= ?) AND sent.info_id IS NULL AND (do_not_retry.info_id IS NULL OR ? NOT BETWEEN start AND end)", new String[]{uuid, String.valueOf(rssi), uuid, String.valueOf(major), String.valueOf(rssi), uuid, String.valueOf(major), String.valueOf(minor), String.valueOf(rssi), String.valueOf(currentTimeMillis)});
            HashMap<Long, TriggerRecord> hashMap = new HashMap<>();
            while (query.moveToNext()) {
                // Every matched info_id maps to this same record.
                hashMap.put(Long.valueOf(query.getLong(query.getColumnIndex("info_id"))), this);
            }
            query.close();
            return hashMap;
        } catch (SQLException e) {
            PLog.e(e);
            HashMap<Long, TriggerRecord> emptyMap = new HashMap<>();
            if (query != null) {
                query.close();
            }
            return emptyMap;
        } catch (Throwable e) {
            if (query != null) {
                query.close();
            }
            throw e;
        }
    }

    @Override
    public String getTableName() {
        return "bluetooth";
    }

    @Override
    public String toQueryParams() {
        try {
            return "minor=" + minor + "&major=" + major + "&uuid=" + URLEncoder.encode(uuid, "UTF-8") + "&type=iBeacon";
        } catch (UnsupportedEncodingException e) {
            PLog.e(e);
            return null;
        }
    }

    @Override
    public int getRssi() {
        return this.rssi;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "iBeacon");
        json.put("uuid", this.uuid);
        json.put("major", this.major);
        json.put("minor", this.minor);
        json.put("rssi", this.rssi);
        return json;
    }
}
