/*
 * Keeps the SDK's shared SQLite file behind a process-wide singleton helper and defines its
 * version 1 schema. The schema has tables for SSIDs, validity periods, sent info, retry info and
 * Wi-Fi access points, plus an events table indexed by timestamp. Two static helpers work on the
 * events table through the singleton. One inserts a named event with a timestamp; the other
 * deletes chosen rows or all rows.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SDK共通データベース。
 */
public final class CommonDatabase extends SQLiteOpenHelper {

    private static CommonDatabase instance;

    private CommonDatabase(Context context) {
        super(context, "appbox_common.db", null, 1);
    }

    /**
     * インスタンスを生成または取得する。
     *
     * @param context
     * @return インスタンス
     */
    public static synchronized CommonDatabase getInstance(Context context) {

        // The first caller's Context is the one handed to the helper. Later calls get the same
        // instance whatever Context they pass.
        if (instance == null) {
            instance = new CommonDatabase(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not yet exist, so these statements build
        // the schema once.
        db.execSQL("create table if not exists tb_ssids (seqno INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "info_id text,"
                + "essid text,"
                + "bssid text,"
                + "level integer)");
        //有効期間情報テーブル
        db.execSQL("create table if not exists tb_periods (seqno INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "info_id text,"
                + "start integer,"
                + "end integer)");

        //送信済み情報テーブル
        db.execSQL("create table if not exists tb_sendInfo (info_id text primary key,"
                + "start integer,"
                + "end integer)");

        //再送情報テーブル
        db.execSQL("create table if not exists tb_retryInfo (info_id text primary key, "
                + "retryaftertime integer)");

        db.execSQL("create table if not exists events (id integer PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT NOT NULL,"
                + "value TEXT DEFAULT '',"
                + "timestamp integer NOT NULL);");
        //INDEX
        db.execSQL("CREATE INDEX events_timestamp_index ON events (timestamp);");

        //WiFiアクセスポイントテーブル
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_wifiIn (" +
                "seqno INTEGER PRIMARY KEY," + //SEQ
                "essid text," + //ESSID
                "bssid text," + //BSSID
                "level integer)");//電波レベル

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * イベント蓄積テーブル(events)について種々削除を行う。
     *
     * @param ids 個別削除の場合のIDリスト。nullの場合は全件削除
     * @return 削除の成否
     */
    public static boolean clearEventTracking(Context context, final String ids) {
        PLog.d("<ET> DB clearEventTracking()");

        SQLiteDatabase db = getInstance(context).getWritableDatabase();

        int del = 0;
        try {
            // ids is a comma-separated id list placed inside IN (...); for example, "3,5,9"
            // deletes those three rows. The method returns true even when no row matched and false
            // only when delete throws. The finally log runs on both paths.
            if (ids != null) {
                //IDを指定した単位での削除
                del = db.delete("events", "id IN (" + ids + ")",
                        null);
            } else {
                //全件削除
                del = db.delete("events", null, null);
            }
            return true;
        } catch (Exception ex) {
            PLog.e(ex);
        } finally {
            PLog.d("<ET> delete=" + del + ": ids=" + ids);
        }
        return false;

    }

    /**
     * クライアント側で起きたイベントアクションを登録する。
     *
     * @param name     イベント名
     * @param time     時間
     * @param value    値
     * @return 成否
     */
    public static boolean addEventTracking(Context context, String name, String value, long time) {
        PLog.d("<ET> DB addEventTracking()");

        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            // With a null value, the value column is left out and takes its default ''.
            if (value == null) {
                values.put("name", name);
            } else {
                values.put("name", name);
                values.put("value", value);
            }
            values.put("timestamp", time);
            // insertOrThrow raises on constraint or database errors, so they reach the catch and
            // yield false. A null name breaks the NOT NULL rule and fails this way.
            db.insertOrThrow("events", null, values);
        } catch (Exception ex) {
            PLog.e(ex);
            return false;
        } finally {
            if (PLog.isDebugSdk() && values.size() > 0) {
                PLog.d("<ET> insert: " + values);
            }
        }
        return true;

    }
}
