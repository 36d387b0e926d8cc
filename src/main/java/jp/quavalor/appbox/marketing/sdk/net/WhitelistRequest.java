/*
 * Downloads the app's event whitelist as static JSON and replaces the local whitelist table with
 * it. onResult skips the write when the response's hash equals the one saved after the last
 * successful write. Otherwise it keeps BSSID, iBeacon and ESSID entries keyed by name and type,
 * and swaps the table contents in one transaction. As with the condition list, a response's
 * Last-Modified is saved and sent back as If-Modified-Since.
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
import jp.quavalor.appbox.marketing.sdk.event.EventDbHelper;
import jp.quavalor.appbox.marketing.sdk.exception.SdkIoException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhitelistRequest extends ApiRequest<JSONObject> {
    public WhitelistRequest(Context context) {
        super(context);
        mUrl = String.format(
                "https://"
                        + "static.{appbox-api-domain}/api/v1/event/whitelist/android/%s.json",
                AppboxCore.getAppId());
    }

    @Override
    public JSONObject onParseJson(Context context, String resultString) throws JSONException {
        if (resultString != null && !resultString.isEmpty()) {
            return new JSONObject(resultString);
        }
        return null;
    }

    @Override
    public void onResult(Context context, JSONObject result) throws SdkIoException {
        if (result == null) return;

        final ArrayList<ContentValues> values = new ArrayList<>();
        String hash;
        try {
            hash = result.getString("hash");
            // An unchanged hash returns before any parsing or database work. On first run the
            // saved hash is null, so any hash string proceeds.
            if (TextUtils.equals(hash, PrefsStore.getStringOrNull(context, "appbox_last_whitelist_hash"))) return;

            final JSONArray whiteList = result.getJSONArray("whitelist");
            final int whiteListLength = whiteList.length();
            for (int i = 0; i < whiteListLength; ++i) {
                final JSONObject each = whiteList.getJSONObject(i);
                final String type = each.getString("type");

                final ContentValues value = new ContentValues();
                final String namePlusType;
                // The key is name plus type. For example, BSSID AB:CD gives ab:cd_BSSID, while
                // ESSID Cafe keeps its case as Cafe_ESSID. Any other type is skipped without
                // error.
                if (type.equals("BSSID") || type.equals("iBeacon")) {
                    final String name = each.getString("name").toLowerCase(); // BSSID and iBeacon names are stored lower-cased
                    namePlusType = name + "_" + type;
                } else if (type.equals("ESSID")) {
                    namePlusType = each.getString("name") + "_" + type;
                } else {
                    continue;
                }
                value.put("name_type", namePlusType);
                // rssi and rssi_out are required integers; a missing one fails the whole list
                // before the table is touched.
                value.put("rssi", each.getInt("rssi"));
                value.put("rssi_out", each.getInt("rssi_out"));

                values.add(value);
            }
        } catch (JSONException e) {
            throw new SdkIoException(e);
        }

        // DB update
        // DELETE and INSERT
        SQLiteDatabase db = null;
        try {
            db = EventDbHelper.openWritable(context);
            db.beginTransaction();
            // Delete and insert share the transaction, so if either throws SQLiteException the old
            // rows remain after rollback.
            db.delete("whitelist", null, null);

            ContentValuesInserter.insertAll(db, "whitelist", values);

            db.setTransactionSuccessful();

            // The hash is saved only after the write succeeds. After a failed write the old hash
            // stays, so the same response is not skipped by the hash check next time.
            PrefsStore.putString(context, "appbox_last_whitelist_hash", hash);
        } catch (SQLiteException e) {
            // The error is only logged, so fetch still returns the parsed result to its caller.
            PLog.e(e);
        } finally {
            if (db != null) db.endTransaction();
        }
    }

    @Override
    public String onExecute() throws IOException {
        return this.get();
    }

    @Override
    public void putLastModified(HttpURLConnection connection) {
        super.putLastModified(connection);
        final long lastModified = connection.getLastModified();
        // A value of 0 means the response had no Last-Modified header, and the saved value is
        // kept.
        if (lastModified == 0) return;

        PLog.d("whitelist lastModified :" + lastModified);
        PrefsStore.putLong(mContext, "appbox_last_modified_white_list", lastModified);
    }

    @Override
    public void setIfModifiedSince(HttpURLConnection connection) {
        super.setIfModifiedSince(connection);

        // Nothing in this class resets this value, so it stays until a newer Last-Modified
        // arrives.
        final long lastModified = PrefsStore.getLong(mContext, "appbox_last_modified_white_list");
        PLog.d("whitelist ifModified :" + lastModified);
        connection.setIfModifiedSince(lastModified);
    }
}
