/*
 * Holds one stay_list row read at the cursor's current position. StayManager compares rssiOut with
 * each new RSSI to end a stay and keeps maxRssi as the highest RSSI seen, reported on exit.
 */
package jp.quavalor.appbox.marketing.sdk.event;

import android.database.Cursor;

/**
 * In-memory representation of a stay_list row.
 */
public class StayRecord {
    public String eventValue;
    public String eventCategory;
    public int rssiOut;
    public int maxRssi;
    public long updatedAt;

    public StayRecord(Cursor cursor) {
        eventValue = cursor.getString(cursor.getColumnIndex("event_value"));
        eventCategory = cursor.getString(cursor.getColumnIndex("event_category"));
        rssiOut = cursor.getInt(cursor.getColumnIndex("rssi_out"));
        maxRssi = cursor.getInt(cursor.getColumnIndex("max_rssi"));
        updatedAt = cursor.getLong(cursor.getColumnIndex("updated"));
    }
}
