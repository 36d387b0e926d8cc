/*
 * Downloads the app's trigger list as static JSON and mirrors it into the wifi and ibeacon tables
 * of TriggerDatabase. The Last-Modified date of each response is kept in PrefsStore and sent back
 * as If-Modified-Since on the next request. The list's "hash" is also kept, so a list with the
 * same hash skips the database entirely. onResult first turns every WiFi and iBeacon watch entry
 * into ContentValues, then replaces both tables in one transaction, so malformed JSON never
 * touches the stored rows.
 */
package jp.quavalor.appbox.marketing.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.common.ContentValuesInserter;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.device.TriggerDatabase;
import jp.quavalor.appbox.marketing.sdk.exception.SdkIoException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriggerListRequest extends ApiRequest<JSONObject> {

    public TriggerListRequest(Context context) {
        super(context);
        mUrl = String.format("https://static.{appbox-api-domain}/api/v1/trigger/android/%s.json", AppboxCore.getAppId());
    }

    @Override
    public JSONObject onParseJson(Context context, String body) throws JSONException {
        // A null or empty body parses to null, and onResult treats null as nothing to do.
        if (body != null && !body.isEmpty()){
            return new JSONObject(body);
        }

        return null;
    }

    @Override
    public void onResult(final Context context, JSONObject response) throws SdkIoException {
        if (response == null) {
            return;
        }

        // Rows are collected in full before the database is opened, so a JSONException from any
        // entry aborts the whole update and leaves the tables as they were.
        final ArrayList<ContentValues> wifiInserts = new ArrayList<ContentValues>();
        final ArrayList<ContentValues> beaconInserts = new ArrayList<ContentValues>();
        final String hash;
        try {
            // hashがかわっていなければ何もしない
            hash = response.getString("hash");
            // getString never yields null, and TextUtils.equals treats null against a value as
            // different, so the first download, with no stored hash, always proceeds.
            if (TextUtils.equals(hash,  PrefsStore.getStringOrNull(context, "appbox_last_trigger_list_hash"))) {
                return;
            }

            JSONArray infoArray = response.getJSONArray("infos");

            for (int i = 0, count = infoArray.length(); i < count; ++i) {
                JSONObject infoObj = infoArray.getJSONObject(i);
                // Each watch entry becomes one row tagged with its parent info_id, so an info with
                // two watches yields two rows that share the id.
                long info_id = infoObj.getLong("info_id");
                JSONArray watchArray = infoObj.getJSONArray("watch");
                for (int j = 0, watchLen = watchArray.length(); j < watchLen; ++j) {
                    JSONObject watchObj = watchArray.getJSONObject(j);
                    String type = watchObj.getString("type");
                    ContentValues values = new ContentValues();
                    values.put("info_id", info_id);
                    // An entry whose type is neither "WiFi" nor "iBeacon" builds ContentValues
                    // that are never added, so it is dropped.
                    if (type.equals("WiFi")) {
                        if (watchObj.has("essid")) {
                            values.put("essid", watchObj.getString("essid"));
                        }
                        if (watchObj.has("bssid")) {
                            values.put("bssid", watchObj.getString("bssid").toLowerCase());
                        }
                        if (watchObj.has("rssi")) {
                            values.put("rssi", watchObj.getInt("rssi"));
                        } else {
                            // A missing rssi is filled with -1000, so every stored row has the
                            // column set.
                            values.put("rssi", -1000);
                        }
                        wifiInserts.add(values);
                    }
                    if (type.equals("iBeacon")) {
                        // uuid is required here. A missing uuid throws JSONException and fails the
                        // whole list, and the value is stored in lowercase.
                        values.put("uuid", watchObj.getString("uuid").toLowerCase());
                        if (watchObj.has("major")) {
                            values.put("major", watchObj.getString("major"));
                        }
                        if (watchObj.has("minor")) {
                            values.put("minor", watchObj.getString("minor"));
                        }
                        if (watchObj.has("rssi")) {
                            values.put("rssi", watchObj.getInt("rssi"));
                        } else {
                            values.put("rssi", -1000);
                        }
                        beaconInserts.add(values);
                    }
                }
            }
        } catch (JSONException e) {
            throw new SdkIoException(e);
        }

        SQLiteDatabase db = null;
        try {
            db = TriggerDatabase.getWritableDb(context);
            // The deletes and inserts share one transaction, so a failure before
            // setTransactionSuccessful rolls back both deletes and the old rows remain.
            db.beginTransaction();
            // すべての行を削除
            db.delete("wifi", null, null);
            db.delete("ibeacon", null, null);
            // 一件一件insert
            ContentValuesInserter.insertAll(db, "wifi", wifiInserts);
            ContentValuesInserter.insertAll(db, "ibeacon", beaconInserts);
            db.setTransactionSuccessful();
            // 最後に保存する
            PrefsStore.putString(context, "appbox_last_trigger_list_hash", hash);
        } catch (SQLiteException e) {
            PLog.e(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    @Override
    public String onExecute() throws IOException{
        return get();
    }

    @Override
    public void putLastModified(HttpURLConnection connection) {
        super.putLastModified(connection);
        long lastModified = connection.getLastModified();
        // HttpURLConnection.getLastModified returns 0 when the header is absent, and in that case
        // the previously stored date is kept.
        if (lastModified == 0) {
            return;
        }
        PLog.d("triggerlist lastModified :" + lastModified);
        PrefsStore.putLong(mContext, "appbox_last_modified_trigger_list", lastModified);
    }

    @Override
    public void setIfModifiedSince(HttpURLConnection connection) {
        super.setIfModifiedSince(connection);
        long ifModified = PrefsStore.getLong(mContext, "appbox_last_modified_trigger_list");
        PLog.d("triggerlist ifModified :" + ifModified);
        // Sends the milliseconds saved by putLastModified, so the server can report that the list
        // has not changed since then.
        connection.setIfModifiedSince(ifModified);
    }
}
