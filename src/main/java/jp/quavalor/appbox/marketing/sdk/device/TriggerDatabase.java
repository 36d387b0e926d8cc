/*
 * Opens the SQLite helper for appbox_trigger.db at schema version 1. One lazily created instance
 * is shared by all callers.
 */
package jp.quavalor.appbox.marketing.sdk.device;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class TriggerDatabase extends SQLiteOpenHelper {
    private static TriggerDatabase instance;

    private TriggerDatabase(Context context) {
        super(context, "appbox_trigger.db", null, 1);
    }

    /**
     * Synchronized so concurrent first calls create a single helper. The context passed on the
     * first call is the one the helper keeps.
     */
    public static synchronized TriggerDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TriggerDatabase(context);
        }

        return instance;
    }

    public static SQLiteDatabase getReadableDb(Context context) {
        return getInstance(context).getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDb(Context context) {
        return getInstance(context).getWritableDatabase();
    }

    public void onCreate(SQLiteDatabase db) {
        // Creates four tables: WiFi and iBeacon match conditions keyed by info_id, the ids already
        // sent, and time windows per id in do_not_retry.
        db.execSQL("CREATE TABLE wifi (info_id INTEGER, essid TEXT, bssid TEXT, rssi INTEGER);");
        db.execSQL("CREATE TABLE ibeacon (info_id INTEGER, uuid TEXT, major INTEGER, minor INTEGER, rssi INTEGER);");
        db.execSQL("CREATE TABLE sent (info_id INTEGER PRIMARY KEY);");
        db.execSQL("CREATE TABLE do_not_retry (info_id INTEGER PRIMARY KEY, start INTEGER, end INTEGER);");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
