package jp.quavalor.appbox.marketing.sdk.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;

import jp.quavalor.appbox.marketing.sdk.common.CallbackDispatcher;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.device.TriggerRecord;
import jp.quavalor.appbox.marketing.sdk.net.WhitelistRequest;

/**
 * Tracks stays of scanned devices in the stay_list table and records their in/out events.
 */
public final class StayManager {

    /**
     * Handles one trigger record:
     * - Not in stay_list → if found in the whitelist, insert a stay and record _{category}.in
     * - RSSI below the stay's rssi_out → record _{category}.out and remove the stay
     * - Otherwise → update max_rssi and timestamp
     */
    public static void trackStay(Context context, TriggerRecord trigger) {
        // Stays are keyed by the trigger's query string, the same text stored in event_value.
        StayRecord stay = findStayRecord(context, trigger);
        if (stay == null) {
            // New device — check if it's in the whitelist
            WhitelistRecord whitelist = findWhitelistRecord(context, trigger);
            if (whitelist != null) {
                insertStayFromWhitelist(context, trigger, whitelist);
            }
        } else if (trigger.getRssi() < stay.rssiOut) {
            // RSSI dropped below rssi_out
            finishStay(context, stay);
        } else {
            // Still in range — update max_rssi and timestamp
            updateStay(context, trigger, stay);
        }
    }

    // --- Query helpers ---

    private static StayRecord findStayRecord(Context context, TriggerRecord trigger) {
        // Matching is exact text equality, so toQueryParams must give the same string for the same
        // device every time.
        String selection = "event_value = ?";
        String[] args = new String[]{trigger.toQueryParams()};
        Cursor cursor = null;
        try {
            SQLiteDatabase db = EventDbHelper.openReadable(context);
            cursor = db.query("stay_list", null, selection, args, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return new StayRecord(cursor);
            }
            return null;
        } catch (SQLiteException e) {
            PLog.e(e);
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private static WhitelistRecord findWhitelistRecord(Context context, TriggerRecord trigger) {
        // The whitelist selection comes from the trigger itself, with no bind arguments.
        String selection = trigger.buildSelection();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = EventDbHelper.openReadable(context);
            cursor = db.query("whitelist", null, selection, null, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return new WhitelistRecord(cursor);
            }
            return null;
        } catch (SQLiteException e) {
            PLog.e(e);
            return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    // --- Stay lifecycle ---

    /**
     * Notifies the device-in callback, records _{category}.in and inserts a stay_list row.
     */
    private static void insertStayFromWhitelist(Context context, TriggerRecord trigger, WhitelistRecord whitelist) {
        // The callback and the in event come before the insert. If the insert fails, both have
        // still happened, and the next reading of the device is treated as new again.
        CallbackDispatcher.dispatchIBeaconDeviceIn(context, trigger);

        String paramsStr = trigger.toQueryParams();
        String category = trigger.getTableName();
        int rssi = trigger.getRssi();

        // Record the event: _{category}.in
        String rssiParam = paramsStr + "&rssi=" + rssi;
        EventTracking.addEventTracking(context, "_" + category + ".in", rssiParam);

        // Insert into stay_list
        try {
            SQLiteDatabase db = EventDbHelper.openWritable(context);
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("event_value", paramsStr);
            values.put("event_category", category);
            // rssi_out is copied from the whitelist at entry, so later whitelist rows do not
            // change an open stay.
            values.put("rssi_out", whitelist.rssiOut);
            values.put("max_rssi", rssi);
            values.put("updated", now);
            db.insertOrThrow("stay_list", null, values);
        } catch (SQLException e) {
            PLog.e(e);
        }
    }

    /**
     * Records _{category}.out and removes the stay_list row.
     */
    private static void finishStay(Context context, StayRecord stay) {
        // Record the exit event: _{category}.out
        String maxRssiParam = stay.eventValue + "&maxRssi=" + stay.maxRssi;
        EventTracking.addEventTracking(context, "_" + stay.eventCategory + ".out", maxRssiParam);

        try {
            SQLiteDatabase db = EventDbHelper.openWritable(context);
            db.delete("stay_list", "event_value = ?", new String[]{stay.eventValue});
        } catch (SQLException e) {
            PLog.e(e);
        }
    }

    /**
     * Update existing stay: max_rssi, updated timestamp.
     */
    private static void updateStay(Context context, TriggerRecord trigger, StayRecord stay) {
        try {
            SQLiteDatabase db = EventDbHelper.openWritable(context);
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            // Keeps the strongest reading, e.g. stored -70 and reading -65 store -65.
            values.put("max_rssi", Math.max(trigger.getRssi(), stay.maxRssi));
            values.put("updated", now);
            db.update("stay_list", values, "event_value = ?",
                    new String[]{stay.eventValue});
        } catch (SQLException e) {
            PLog.e(e);
        }
    }

    /**
     * Finishes every stay of the given category whose updated time is not within
     * the last staleSec milliseconds, then deletes those rows, in one transaction.
     *
     * @param category the event category to flush
     * @param staleSec age in milliseconds after which a stay is finished
     */
    public static void flushStayEvents(Context context, String category, long staleSec) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = EventDbHelper.openWritable(context);
            db.beginTransaction();

            long now = System.currentTimeMillis();
            long staleBoundary = now - staleSec;
            long nowMs = now;

            String[] args = new String[]{
                    category,
                    String.valueOf(staleBoundary),
                    String.valueOf(nowMs)
            };
            // The query and the delete share the same args, so the rows deleted are the rows just
            // finished.
            cursor = db.query("stay_list", null,
                    "event_category = ? AND updated NOT BETWEEN ? AND ?",
                    args, null, null, null);

            while (cursor.moveToNext()) {
                StayRecord stay = new StayRecord(cursor);
                // finishStay records the out event and deletes the row through its own writable
                // handle.
                finishStay(context, stay);
            }

            db.delete("stay_list", "event_category = ? AND updated NOT BETWEEN ? AND ?", args);

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            PLog.e(e);
        } finally {
            if (cursor != null) cursor.close();
            // Without setTransactionSuccessful, endTransaction rolls the deletes back.
            if (db != null) db.endTransaction();
        }
    }

    /**
     * Downloads the whitelist.
     */
    public static void updateWhitelist(Context context) {
        try {
            new WhitelistRequest(context).fetch();
        } catch (IOException e) {
            PLog.e(e);
        }
    }
}
