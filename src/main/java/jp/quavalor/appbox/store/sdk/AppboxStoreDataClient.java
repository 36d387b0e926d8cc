/*
 * Reads the saved search history from the local SEARCH_HISTORY table into a list, newest entry
 * first.
 */
package jp.quavalor.appbox.store.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.store.sdk.db.SearchHistoryDbHelper;
import jp.quavalor.appbox.store.sdk.entity.AppboxStoreSearchHistory;

/**
 * Appbox Store Data SDK
 */
public class AppboxStoreDataClient {
    /**
     * Get the search history from the local database.
     *
     * @param context the context
     * @return list of search history
     */
    public static List<AppboxStoreSearchHistory> getSearchHistory(final Context context) {
        final SearchHistoryDbHelper helper = new SearchHistoryDbHelper(context);
        final SQLiteDatabase db = helper.getWritableDatabase();
        final List<AppboxStoreSearchHistory> result = new ArrayList<>();
        // Because _id is AUTOINCREMENT, later inserts get higher ids, so descending _id puts the
        // newest search first.
        final Cursor cursor = db.query("SEARCH_HISTORY", null, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                final AppboxStoreSearchHistory sh = new AppboxStoreSearchHistory();
                // Columns are read by position, in the order the table is declared in
                // SearchHistoryDbHelper; reordering that declaration would put values into the
                // wrong fields.
                sh._id = cursor.getInt(0);
                sh.cityCode = cursor.getString(1);
                sh.cityName = cursor.getString(2);
                sh.prefectureCode = cursor.getString(3);
                sh.prefectureName = cursor.getString(4);
                sh.keyword = cursor.getString(5);
                sh.type = cursor.getString(6);
                result.add(sh);
            }
        } finally {
            // The cursor and the helper are both closed even if reading a row throws; an empty
            // table gives an empty list.
            cursor.close();
            helper.close();
        }
        return result;
    }
}
