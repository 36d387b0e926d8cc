/*
 * Holds one whitelist row read at the cursor's current position; StayManager copies only rssiOut
 * into a new stay_list row as its exit threshold.
 */
package jp.quavalor.appbox.marketing.sdk.event;

import android.database.Cursor;

/**
 * In-memory representation of a whitelist row.
 */
public class WhitelistRecord {
    public String nameType;
    public int rssi;
    public int rssiOut;

    public WhitelistRecord(Cursor cursor) {
        nameType = cursor.getString(cursor.getColumnIndex("name_type"));
        rssi = cursor.getInt(cursor.getColumnIndex("rssi"));
        rssiOut = cursor.getInt(cursor.getColumnIndex("rssi_out"));
    }
}
