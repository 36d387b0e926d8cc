/*
 * Downloads the event-action conditions for this app with a GET and mirrors them into the local
 * condition database. The constructor sets the URL and timeouts. fetch then calls onParseJson,
 * which yields null for an empty body, and onResult, which flattens each condition into rows for
 * the condition, condition_period and condition_count tables and writes them in one transaction.
 * putLastModified saves a response's Last-Modified in preferences, and setIfModifiedSince sends it
 * back as If-Modified-Since. That saved value is reset to 0 when the database write fails, so a
 * later request does not reuse the timestamp of data that was never stored.
 */
package jp.quavalor.appbox.marketing.sdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.event.ConditionDbHelper;
import jp.quavalor.appbox.marketing.sdk.exception.SdkIoException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionApiRequest extends ApiRequest<JSONObject> {
    public ConditionApiRequest(Context context) {
        super(context);
        mUrl = String.format("https://"
                        + "event-action.{appbox-api-domain}/v1/condition/android/%s",
                AppboxCore.getAppId());

        // timeout in seconds, only 5 to 60 is accepted; otherwise 10 seconds
        final String timeout = AppboxUtils.getStringResource(context, "appbox_eventaction_timeout");
        // Default is 10000 ms. For example, a resource of "30" gives 30000 ms, while "3", "90" or
        // "abc" keep 10000; the last is also logged.
        long timeoutValue = 1000L * 10L;
        if (timeout != null) {
            try {
                final int timeoutInt = Integer.valueOf(timeout);
                if (timeoutInt >= 5 && timeoutInt <= 60) {
                    timeoutValue = timeoutInt * 1000L;
                }
            } catch (NumberFormatException e) {
                PLog.e(e);
            }
        }

        // The same value serves as both connect and socket timeout; the int cast is lossless since
        // the value is at most 60000.
        mTimeoutConnection = (int)timeoutValue;
        mTimeoutSocket = (int)timeoutValue;
    }

    @Override
    public JSONObject onParseJson(Context context, String resultString) throws JSONException {
        // A null or empty body becomes a null result, which onResult treats as nothing to store.
        if (resultString != null && !resultString.isEmpty()) {
            return new JSONObject(resultString);
        }
        return null;
    }

    @Override
    public void onResult(Context context, JSONObject result) throws SdkIoException {
        if (result == null) return;

        // All JSON is read into these lists before the database is opened, so a malformed
        // condition or period fails the call without touching stored data.
        final ArrayList<ContentValues> profiles = new ArrayList<>();
        final ArrayList<ContentValues> periods = new ArrayList<>();
        final ArrayList<Long> ids = new ArrayList<>();
        try {
            final JSONArray conditionList = result.getJSONArray("conditions");
            // An empty conditions array returns before any write, leaving the previously stored
            // conditions in place.
            if (conditionList == null || conditionList.length() == 0) return;

            // Timestamps must be yyyy-MM-dd, a literal T, HH:mm:ss, then an offset such as +0900;
            // the parsed epoch milliseconds are stored.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            final int conditionListLength = conditionList.length();
            for (int profileNum = 0; profileNum < conditionListLength; ++ profileNum) {
                final JSONObject profile = conditionList.getJSONObject(profileNum);
                final ContentValues profileValues = new ContentValues();

                // Required fields use the throwing getters, so one missing key aborts the whole
                // list with SdkIoException.
                final long profileId = profile.getLong("condition_id");
                profileValues.put("condition_id", profileId);
                profileValues.put("max_total_count", profile.getInt("max_total_count"));
                profileValues.put("max_total_count_per_day", profile.getInt("max_total_count_per_day"));
                profileValues.put("category", profile.getString("category"));
                profileValues.put("target", profile.getString("target"));
                // The boolean is stored as 1 or 0.
                profileValues.put("is_active", profile.getBoolean("is_active") ? 1 : 0);

                final JSONObject trigger = profile.getJSONObject("trigger");
                final JSONArray eventNames = trigger.getJSONArray("event_name");
                // Event names become a comma-separated list of double-quoted names. For example,
                // [open, buy] yields "open","buy", and an empty array yields an empty string.
                final StringBuilder stringBuilder = new StringBuilder();
                for (int eventNum = 0; eventNum < eventNames.length(); ++eventNum) {
                    stringBuilder.append("\"");
                    stringBuilder.append(eventNames.get(eventNum).toString());
                    stringBuilder.append("\"");
                    if (eventNum + 1 < eventNames.length()) {
                        stringBuilder.append(",");
                    }
                }
                final String serializedTriggers = stringBuilder.toString();
                profileValues.put("event_name", serializedTriggers);

                profiles.add(profileValues);

                final JSONArray periodList = trigger.getJSONArray("period");
                for (int periodNum = 0; periodNum < periodList.length(); ++periodNum) {
                    final JSONObject period = periodList.getJSONObject(periodNum);
                    final ContentValues periodValues = new ContentValues();

                    try {
                        // Each period row carries its condition's id. An unparsable start or end
                        // fails the whole response.
                        final long startTime = sdf.parse(period.getString("start")).getTime();
                        final long endTime = sdf.parse(period.getString("end")).getTime();

                        periodValues.put("condition_id", profileId);
                        periodValues.put("start_time", startTime);
                        periodValues.put("end_time", endTime);
                        periods.add(periodValues);
                    } catch (ParseException e) {
                        throw new SdkIoException(e);
                    }
                }

                // ids feeds the count-table inserts below, one per condition.
                ids.add(profileId);
            }
        } catch (JSONException e) {
            throw new SdkIoException(e);
        }

        // DB update
        // UPSERT, delete and INSERT periods, INSERT OR IGNORE count
        SQLiteDatabase db = null;
        // All three tables change in one transaction. On a SQLiteException the transaction ends
        // without success and rolls back, the saved Last-Modified is cleared and the caller sees
        // an error.
        try {
            db = ConditionDbHelper.openWritable(context);
            db.beginTransaction();
            for (final ContentValues profile : profiles) {
                // REPLACE overwrites a row that conflicts on a unique key, so updated conditions
                // replace old ones. Conditions absent from the response are not removed by this
                // step.
                db.replaceOrThrow("condition", null, profile);
            }
            // NOTE: 本来period毎にIDがあったほうが良さそうだけど、
            //         ここでの使い方を見る限りトランザクション内で全消し＆再登録なので特に問題無しかなぁ
            db.delete("condition_period", null, null);
            for (final ContentValues p : periods) {
                db.insertOrThrow("condition_period", null, p);
            }
            // ここはINSERT's IGNOREなのでreplaceOrThrowではダメ（プロファイルが増えたり減ったりしたときに再生成されてしまう）
            for (final long id : ids) {
                // Only condition_id is set, so an existing counter row keeps its values and a new
                // one takes the table's column defaults.
                db.execSQL("INSERT OR IGNORE INTO condition_count (condition_id) " +
                        "VALUES ("   + id + ")");
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            PLog.e(e);
            PrefsStore.putLong(context, "appbox_last_modified_event_action_condition", 0L);
            throw new SdkIoException(e);
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; the database is
            // not closed here.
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
        // HttpURLConnection reports 0 when there is no Last-Modified header; in that case the
        // stored value is kept.
        if (lastModified == 0) return;

        PLog.d("event-action lastModified :" + lastModified);
        PrefsStore.putLong(mContext, "appbox_last_modified_event_action_condition", lastModified);
    }

    @Override
    public void setIfModifiedSince(HttpURLConnection connection) {
        super.setIfModifiedSince(connection);
        // Sends back the value saved by putLastModified, or 0 after a failed database write in
        // onResult.
        final long lastModified = PrefsStore.getLong(mContext, "appbox_last_modified_event_action_condition");
        PLog.d("event-action ifModified :" + lastModified);
        connection.setIfModifiedSince(lastModified);
    }
}
