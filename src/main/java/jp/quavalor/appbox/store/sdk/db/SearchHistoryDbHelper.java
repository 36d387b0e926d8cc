/*
 * Opens the version 1 SearchHistoryDataBase file and creates the search history table when the
 * file is first made.
 */
package jp.quavalor.appbox.store.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SearchHistory保存用Helper.
 */
public final class SearchHistoryDbHelper extends SQLiteOpenHelper {
    public SearchHistoryDbHelper(final Context context) {
        super(context, "SearchHistoryDataBase", null, 1);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // Only type is NOT NULL, so an insert without a type fails; every other column may be left
        // empty.
        db.execSQL("CREATE TABLE IF NOT EXISTS SEARCH_HISTORY ( _id INTEGER PRIMARY KEY AUTOINCREMENT "
                + ",city_code TEXT "
                + ",city_name TEXT "
                + ",prefecture_code TEXT "
                + ",prefecture_name TEXT "
                + ",keyword TEXT "
                + ",type TEXT NOT NULL )");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
