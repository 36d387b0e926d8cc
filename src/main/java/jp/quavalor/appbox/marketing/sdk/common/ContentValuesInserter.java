/*
 * Inserts a list of rows into one SQLite table, inside a single transaction when there are two or
 * more rows and none is already open.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.List;

public final class ContentValuesInserter {
	public static void insertAll(SQLiteDatabase sqliteDatabase, String table, List<ContentValues> values) {
		if (!sqliteDatabase.inTransaction() && values.size() > 1) {
			sqliteDatabase.beginTransaction();
			try {
				Iterator iterator = values.iterator();
				while (iterator.hasNext()) {
					sqliteDatabase.insertOrThrow(table, null, (ContentValues) iterator.next());
				}
				// Reached only if every insert succeeded; otherwise endTransaction rolls all rows
				// back.
				sqliteDatabase.setTransactionSuccessful();
				return;
			} finally {
				sqliteDatabase.endTransaction();
			}
		}
		Iterator iterator = values.iterator();
		while (iterator.hasNext()) {
			sqliteDatabase.insertOrThrow(table, null, (ContentValues) iterator.next());
		}
	}
}
