/*
 * Holds the SQLite database of event-action conditions behind one lazily created helper, so every
 * caller opens the same file. onCreate builds three tables linked by condition_id: condition for
 * each rule's event name, category, target, active flag and caps, condition_count for running
 * totals, and condition_period for time windows, which has no primary key so one condition can own
 * several periods.
 */
package jp.quavalor.appbox.marketing.sdk.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConditionDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "appbox_event_action_condition.db";
	private static final int DATABASE_VERSION = 1;

	private static ConditionDbHelper instance;

	private ConditionDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so two first callers cannot build two helpers; only the context from the first
	 * call is kept.
	 */
	public static synchronized ConditionDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ConditionDbHelper(context);
		}
		return instance;
	}

	public static SQLiteDatabase openReadable(Context context) {
		return getInstance(context).getReadableDatabase();
	}

	public static SQLiteDatabase openWritable(Context context) {
		return getInstance(context).getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists condition (condition_id INTEGER PRIMARY KEY, event_name TEXT, category TEXT, target TEXT, is_active INTEGER, max_total_count INTEGER, max_total_count_per_day INTEGER );");
		db.execSQL("create table if not exists condition_count (condition_id INTEGER PRIMARY KEY, total_count INTEGER DEFAULT 0, total_count_per_day INTEGER DEFAULT 0);");
		db.execSQL("create table if not exists condition_period (condition_id INTEGER, start_time INTEGER, end_time INTEGER );");
	}

	/**
	 * onCreate runs only when the file does not exist yet, so with the version fixed at 1 and this
	 * empty upgrade, an existing database keeps the schema it was created with.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
