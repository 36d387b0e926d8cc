/*
 * Holds the event SQLite database behind one lazily created helper, reached through getInstance
 * and the static open helpers. onCreate makes a whitelist table keyed by name_type with rssi and
 * rssi_out columns, and a stay_list table keyed by event_value with category, rssi_out, max_rssi
 * and updated columns.
 */
package jp.quavalor.appbox.marketing.sdk.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class EventDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "appbox_event.db";
	private static final int DATABASE_VERSION = 1;

	private static EventDbHelper instance;

	private EventDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized EventDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new EventDbHelper(context);
		}
		return instance;
	}

	public static SQLiteDatabase openReadable(Context context) {
		return getInstance(context).getReadableDatabase();
	}

	public static SQLiteDatabase openWritable(Context context) {
		return getInstance(context).getWritableDatabase();
	}

	/**
	 * Uses plain CREATE TABLE; it runs only when the file is first created, and upgrades do
	 * nothing at version 1.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE whitelist (name_type TEXT PRIMARY KEY, rssi INTEGER, rssi_out INTEGER);");
		db.execSQL("CREATE TABLE stay_list (event_value TEXT PRIMARY KEY, event_category TEXT, rssi_out INTEGER, max_rssi INTEGER, updated INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
