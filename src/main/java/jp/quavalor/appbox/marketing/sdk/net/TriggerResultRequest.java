/*
 * Reports trigger events to the server and records the server's answer for each info. The
 * constructor builds a JSON payload with one {info_id, event} object per map entry plus a
 * timestamp in the Asia/Tokyo zone, and onExecute POSTs it. onResult writes each processed info_id
 * into the sent table or the do_not_retry table, the latter with start and end times. All of these
 * writes happen in one transaction.
 */
package jp.quavalor.appbox.marketing.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.format.DateFormat;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.device.TriggerDatabase;
import jp.quavalor.appbox.marketing.sdk.device.TriggerRecord;
import jp.quavalor.appbox.marketing.sdk.exception.SdkIoException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriggerResultRequest extends ApiRequest<JSONObject> {
    private JSONObject payload = new JSONObject();

    public TriggerResultRequest(Context context, HashMap<Long, TriggerRecord> map) throws JSONException {
        super(context);

        JSONArray jArrayMap = new JSONArray();
        // HashMap iteration order is unspecified, so the order of the "triggers" entries is too.
        // An empty map sends an empty array.
        for (Map.Entry<Long, TriggerRecord> entry : map.entrySet()) {
            JSONObject obj = new JSONObject();
            obj.put("info_id", entry.getKey());
            obj.put("event", entry.getValue().toJson());
            jArrayMap.put(obj);
        }
        payload.put("triggers", jArrayMap);
        // The timestamp is fixed when the request is built, not when it is sent.
        payload.put("timestamp", currentTimestamp());

        mUrl = String.format("https://users.{appbox-api-domain}/api/v1/trigger/android/%s/%s/", AppboxCore.getAppId(), AppboxCore.getUserId(context));
    }

    @Override
    public JSONObject onParseJson(Context context, String body) throws JSONException {
        return new JSONObject(body);
    }

    @Override
    public void onResult(Context context, JSONObject parsedResultData) throws SdkIoException {
        SQLiteDatabase db = null;
        try {
            db = TriggerDatabase.getWritableDb(context);
            db.beginTransaction();
            JSONArray processed = parsedResultData.getJSONArray("processed");
            for (int i = 0, count = processed.length(); i < count; ++i) {
                JSONObject boardJson = processed.getJSONObject(i);

                ContentValues values = new ContentValues();
                values.put("info_id", boardJson.getLong("info_id"));
                String status = boardJson.getString("status");
                String tableName;
                // The status picks the table. Any other value skips the entry and writes no row.
                if ("sent".equals(status)) {
                    tableName = "sent";
                } else if ("do_not_retry".equals(status)) {
                    tableName = "do_not_retry";
                    long now = System.currentTimeMillis();
                    values.put("start", now);
                    // interval is in seconds. Multiplying by the long 1000L keeps the product from
                    // overflowing an int, e.g. interval 3600 gives end = now + 3,600,000 ms.
                    values.put("end", now + (boardJson.getInt("interval") * 1000L));
                } else {
                    continue;
                }
                // If a new row clashes with an existing one on a unique key, replace overwrites it
                // instead of raising a constraint error.
                db.replaceOrThrow(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            PLog.e(e);
        } catch (JSONException e) {
            // A malformed entry throws before setTransactionSuccessful, so endTransaction rolls
            // back every row written in this call.
            throw new SdkIoException(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    public String currentTimestamp() {
        return DateFormat.format("yyyy/MM/dd kk:mm:ss", Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"))).toString();
    }

    @Override
    public synchronized String onExecute() throws IOException {
        return postJson(this.payload);
    }
}
