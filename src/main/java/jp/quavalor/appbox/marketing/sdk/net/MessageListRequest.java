/*
 * Downloads the user's message list and stores new messages through the messages content provider.
 * The constructor adds the screen density, the trigger and, when known, the time_from value saved
 * from the previous response. onResult saves the new time and inserts each message whose id is not
 * yet stored as unread and visible. It then trims the stored messages and flags that messages were
 * received.
 */
package jp.quavalor.appbox.marketing.sdk.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.AppboxMessageProvider;
import jp.quavalor.appbox.marketing.sdk.common.MessageContract;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.exception.SdkIoException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListRequest extends ApiRequest<JSONObject> {
    public MessageListRequest(Context context, String trigger) {
        super(context);
        final String userId = AppboxCore.getUserId(context);
        final String timeValue = PrefsStore.getStringOrNull(context, "appbox_last_message_time");
        mUrl = String.format(
            "https://"
                + "users.{appbox-api-domain}/api/v1/messages/android/%s/?density=%s&trigger=%s",
            userId,
            context.getResources().getDisplayMetrics().density,
            trigger );

        if (timeValue != null) {
            // Absent on the first request; afterwards it carries the time string saved by
            // onResult.
            mUrl += "&time_from=" + timeValue;
        }
    }

    private String valueOrZero(String value) {
        // Maps null, empty and the literal string "null" to "0". For example, a missing
        // pattern_id, which optString returns as an empty string, is stored as "0".
        return ( value == null || value.equals("null") || value.isEmpty() ) ? "0": value;
    }

    @Override
    public JSONObject onParseJson(Context context, String resultString) throws JSONException {
        return new JSONObject(resultString);
    }

    @Override
    public void onResult(Context context, JSONObject result) throws SdkIoException {
        try {
            // update last time
            PrefsStore.putString(context, "appbox_last_message_time", result.getString("time"));

            // The new time is already saved at this point, so an empty list or a later parse
            // failure still moves time_from forward.
            final JSONArray infoList = result.getJSONArray("info_list");
            if (infoList == null || infoList.length() == 0) return;
            final ContentResolver resolver = context.getContentResolver();
            // One ContentValues is reused for every message and cleared at the end of each loop
            // pass.
            final ContentValues values = new ContentValues();

            // times are parsed as Asia/Tokyo local time
            SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateFormat(context);

            // Message times must match yyyy/MM/dd HH:mm:ss. Any other shape throws ParseException
            // and stops the remaining inserts.
            sdf.applyPattern("yyyy/MM/dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

            final int len = infoList.length();
            // Walks from the last entry to the first, so the list's final element is inserted
            // first.
            for (int i = len - 1; i >= 0; i--) {
                final JSONObject info = infoList.getJSONObject(i);

                values.put( "_id"         , info.getString("id")     );
                values.put( "type"         , info.getString("type")     );
                values.put( "test"         , info.getString("test")     );
                values.put( "title"        , info.getString("title")    );
                values.put( "content_type" , info.getString("content-type") );
                values.put( "content"      , info.getString("content")  );

                values.put( "url"          , info.optString("url")        );

                // messageはUNIXTIMEでDBに入れる
                long unix_time = sdf.parse(info.getString("time")).getTime();
                values.put( "sent" ,unix_time );
                values.put( "category", info.optString("category")        );
                values.put( "pattern_id" , valueOrZero(info.optString("pattern_id")) );
                // insert only if the message is not stored yet
                String where = "_id"
                        + " = ?";
                String[] whereArgs = new String[] { info.getString("id") };
                Cursor cursor = context.getContentResolver().query(MessageContract.getMessagesUri(context), null, where, whereArgs, null);
                // Inserts only when the query returned an empty cursor. A message whose id already
                // exists is left untouched, keeping its stored read and visible values.
                if(cursor != null && !cursor.moveToFirst()){
                    // 未読設定
                    values.put( "read"         , 0);
                    values.put( "visible"         , 1);

                    resolver.insert(MessageContract.getMessagesUri(context),values);
                }
                if (cursor != null) {
                    cursor.close();
                }
                values.clear();
            }

            // 受信した総数がmaxを超えたら消す.
            AppboxMessageProvider.limitMessages(context);

            // 受信したことを伝える
            PrefsStore.setMessagesReceived(context, true);
        } catch (JSONException e) {
            // Both kinds of parse failure surface as SdkIoException; messages inserted before the
            // failing entry stay stored.
            throw new SdkIoException(e);
        } catch (ParseException e) {
            throw new SdkIoException(e);
        }
    }

    @Override
    public String onExecute() throws IOException {
        return this.get();
    }
}
