/*
 * Queues analytics events in the shared events table and uploads them in batches. Callers add
 * events through addEventItems, which checks the name and items and URL-encodes the items into a
 * query string. It then calls addEventTracking, which appends device model, OS version and module
 * SDK version and stores the row with a timestamp. Sending runs through handleSendAlarm or
 * sendTrackedEvents: expired rows are pruned, then buildEventPayload turns the 100 oldest rows
 * into JSON, EventLogRequest uploads it, and the uploaded ids are deleted. Ids that were uploaded
 * but could not be deleted are kept in preferences and cleared before the next send.
 */
package jp.quavalor.appbox.marketing.sdk.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.CallbackDispatcher;
import jp.quavalor.appbox.marketing.sdk.common.CommonDatabase;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxSettingsManager;
import jp.quavalor.appbox.marketing.sdk.manager.SdkStatus;
import jp.quavalor.appbox.marketing.sdk.net.EventLogRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventTracking {

    /**
     * Starts the work service with the EVENT_SEND action; the trigger travels as the send_trigger
     * extra that getSendTrigger reads back.
     */
    public static void broadcastEventSend(Context context, String trigger) {
        Intent intent = new Intent();
        intent.setAction("jp.quavalor.appbox.marketing.sdk.action.EVENT_SEND");
        intent.putExtra("send_trigger", trigger);
        AppboxUtils.startWorkService(context, intent);
    }

    /** Returns the send trigger of the intent, defaulting to "alarm". */
    public static String getSendTrigger(Intent intent) {
        return intent.getStringExtra("send_trigger") == null
                ? "alarm"
                : intent.getStringExtra("send_trigger");
    }

    /** Returns true if event tracking is enabled by both metadata and settings. */
    public static boolean isEventTrackingEnabled(Context context) {
        if (!MetaDataReader.usesEventTracking(context)) {
            return false;
        }
        return AppboxSettingsManager.isEventTrackingEnabled(context);
    }

    /**
     * Joins the items as URL-encoded name=value pairs separated by "&", e.g. [(a,1),(b,"x y")]
     * gives "a=1&b=x+y". Items named pModel, pOsVer or pSdkVer are dropped because
     * buildDeviceQuery appends those keys itself. Returns "" for a null or empty list, and null as
     * soon as any item has an empty name, which callers treat as invalid.
     */
    public static String buildEventValues(List<AppboxEventItem> eventItems) {
        PLog.d("<ET> makeEventTrackingValue()");
        String eventName = null;
        String eventValue = null;
        StringBuilder sb = new StringBuilder();
        if (eventItems != null) {
            for (int i = 0; i < eventItems.size(); i++) {
                eventName = eventItems.get(i).getName();
                eventValue = eventItems.get(i).getValue();
                if (TextUtils.isEmpty(eventName)) {
                    PLog.e("<ET> makeEventTrackingValue: EventValue's name is Empty.");
                    return null;
                }
                if (!eventName.equals("pModel") && !eventName.equals("pOsVer") && !eventName.equals("pSdkVer")) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    PLog.i("<ET> makeEventTrackingValue: name=" + eventName + " value=" + eventValue);
                    sb.append(encodeQueryParam(eventName, eventValue));
                }
            }
        }
        return sb.toString();
    }

    public static boolean addEventTracking(Context context, String eventName, String eventValue) {
        return addEventTracking(context, eventName, eventValue, SdkModule.MARKETING);
    }

    /**
     * Returns false when privacy consent is still needed, the module's version can't be read, or
     * the insert fails. When tracking is disabled nothing is stored but it still returns true, and
     * the condition check for eventName runs both in that case and after a successful insert.
     */
    public static boolean addEventTracking(Context context, String eventName, String eventValue, SdkModule module) {
        if (PrefsStore.needsPrivacyConsent(context)) {
            PLog.FileLogger.writePrivacyControlLog(context, "EventManager addEventTracking "
                    + eventName + "/" + eventValue);
            return false;
        }
        if (!isEventTrackingEnabled(context)) {
            EventAction.requestConditionCheck(context, eventName);
            return true;
        }
        String moduleVersion;
        if (module == SdkModule.MARKETING) {
            moduleVersion = "2.0.1";
        } else {
            // Other modules are read by reflection, so a module whose client class isn't present
            // yields null and the event is rejected.
            moduleVersion = readSdkVersion(module.className);
        }
        if (moduleVersion == null) {
            return false;
        }
        long timestamp = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).getTimeInMillis();
        // The stored value is eventValue followed by the device parameters, e.g. "a=1" becomes
        // "a=1&pModel=...&pOsVer=...&pSdkVer=2.0.1"; an empty eventValue stores only the device
        // part.
        boolean added = CommonDatabase.addEventTracking(context, eventName, buildDeviceQuery(eventValue, moduleVersion), timestamp);
        if (added) {
            EventAction.requestConditionCheck(context, eventName);
        }
        return added;
    }

    public static boolean addEventItems(Context context, String eventName, List<AppboxEventItem> eventItems) {
        return addEventItems(context, eventName, eventItems, false);
    }

    /**
     * Rejects a null name, invalid items, a name over 128 characters, a value over 2048 characters
     * (measured before the device parameters are added), a leading underscore unless
     * allowUnderscore is set, and any character outside letters, digits, "-", "_" and ".". So
     * "purchase.done" passes, while "my event", or "_x" by default, fails.
     */
    public static boolean addEventItems(Context context, String eventName,
                                        List<AppboxEventItem> eventItems, boolean allowUnderscore) {
        if (eventName == null) {
            return false;
        }
        String eventValue = eventItems != null ? buildEventValues(eventItems) : "";
        if (eventValue == null || eventName.length() > 128 || eventValue.length() > 2048) {
            return false;
        }
        if (!allowUnderscore && eventName.startsWith("_")) {
            return false;
        }
        Pattern namePattern = Pattern.compile("^[0-9a-zA-Z\\-_.]+$");
        if (!namePattern.matcher(eventName).matches()) {
            return false;
        }
        return addEventTracking(context, eventName, eventValue);
    }

    /**
     * Builds one upload batch of the 100 oldest events. Returns null when the table is empty or on
     * any exception, after calling clearEventTracking with null in the latter case.
     */
    @SuppressLint("Range")
    public static EventPayload buildEventPayload(Context context) {
        PLog.d("<ET> makeEventTrackingJson()");
        EventPayload payload = new EventPayload();
        JSONObject root = new JSONObject();
        Cursor cursor = null;
        try {
            String query = String.format(
                    "SELECT id,name,value,timestamp FROM %s ORDER BY timestamp ASC LIMIT %d",
                    "events",
                    Integer.valueOf(100)
            );
            // Rows come back oldest first, at most 100, so repeated calls after each batch is
            // deleted walk the table from oldest to newest.
            cursor = CommonDatabase.getInstance(context).getReadableDatabase().rawQuery(query, null);
            if (cursor.getCount() == 0) {
                return null;
            }

            // Parameters supplied through the prepare-sending callback are encoded once and
            // appended to every event value in this batch; an invalid list becomes empty, and a
            // result over 1024 characters is replaced by truncateLongValue.
            List<AppboxEventItem> extraItems = CallbackDispatcher.dispatchPrepareSendingEvents(context);
            String extraQueryParams = buildEventValues(extraItems);
            if (extraQueryParams == null) {
                extraQueryParams = "";
            }
            extraQueryParams = truncateLongValue(extraQueryParams);

            JSONArray eventsArray = new JSONArray();
            List<String> eventIds = new ArrayList<>();
            // Uses the device default zone for the event timestamps; the zone is set to Asia/Tokyo
            // only after the loop, so only the batch timestamp is formatted in that zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

            String id;
            String name;
            String value;
            while (cursor.moveToNext()) {
                id = String.valueOf(cursor.getLong(cursor.getColumnIndex("id")));
                name = cursor.getString(cursor.getColumnIndex("name"));
                value = cursor.getString(cursor.getColumnIndex("value"));
                value = appendQuery(value, extraQueryParams);
                String rawTimestamp = dateFormat.format(new Date(cursor.getLong(cursor.getColumnIndex("timestamp"))));
                // An empty name aborts the whole batch through the catch block, which calls
                // clearEventTracking with null and returns null.
                if (name.equals("") || rawTimestamp.equals("")) {
                    throw new IllegalArgumentException("Event name or timestamp is empty");
                }
                JSONObject eventJson = new JSONObject();
                eventJson.put("name", name);
                eventJson.put("timestamp", rawTimestamp);
                eventJson.put("value", value);
                eventsArray.put(eventJson);
                eventIds.add(id);
            }

            Date now = new Date();
            dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            root.put("timestamp", dateFormat.format(now));
            root.put("events", eventsArray);
            root.put("sessions", new JSONArray());
            payload.json = root;
            // The ids become a comma list such as "3,7,12", which sendTrackedEvents hands to
            // clearEventTracking after a successful upload.
            payload.ids = TextUtils.join(",", eventIds);
            return payload;
        } catch (Exception e) {
            PLog.e(e);
            CommonDatabase.clearEventTracking(context, null);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            PLog.i("<ET> makeEventTrackingJson result: " + root.toString());
        }
    }

    /**
     * Appends the batch-wide extra parameters to a stored value with "&"; with no extras the
     * stored value is returned unchanged.
     */
    private static String appendQuery(String existing, String extra) {
        if (TextUtils.isEmpty(existing)) {
            buildDeviceQuery(existing, "2.0.1");
        }
        if (TextUtils.isEmpty(extra)) {
            return existing;
        }
        return existing + "&" + extra;
    }

    /**
     * Builds "pModel=...&pOsVer=...&pSdkVer=..." from Build.MODEL, Build.VERSION.RELEASE and the
     * given version, placed after existing when that is non-empty.
     */
    private static String buildDeviceQuery(String existing, String sdkVersion) {
        StringBuilder builder = new StringBuilder();
        builder.append(encodeQueryParam("pModel", Build.MODEL));
        builder.append("&");
        builder.append(encodeQueryParam("pOsVer", Build.VERSION.RELEASE));
        builder.append("&");
        builder.append(encodeQueryParam("pSdkVer", sdkVersion));
        if (TextUtils.isEmpty(existing)) {
            return builder.toString();
        }
        return existing + "&" + builder.toString();
    }

    /**
     * Longer input is replaced by its length, e.g. 1500 characters become "OmittedValues=1500".
     */
    private static String truncateLongValue(String value) {
        if (value.length() > 1024) {
            return String.format("OmittedValues=%d", value.length());
        } else {
            return value;
        }
    }

    /**
     * Calls a public static no-argument getSdkVersion on the named class; a missing class or
     * method, or an exception thrown inside it, gives null.
     */
    private static String readSdkVersion(String className) {
        try {
            Class<?> moduleClass = Class.forName(className);
            return (String) moduleClass.getMethod("getSdkVersion").invoke(null);
        } catch (ClassNotFoundException
                | NoSuchMethodException
                | SecurityException
                | IllegalAccessException
                | IllegalArgumentException
                | InvocationTargetException ignored) {
            return null;
        }
    }

    /**
     * Deletes rows whose stored timestamp is older than the threshold and records the deleted
     * count as a "_event.delete" event. Any exception calls clearEventTracking with null.
     */
    public static void deleteExpiredEvents(Context context) {
        try {
            SQLiteDatabase db = CommonDatabase.getInstance(context).getReadableDatabase();
            // 40 days.
            long threshold = new Date().getTime() - 3456000000L;
            // Removes rows whose stored timestamp is earlier than now minus 3,456,000,000 ms (40 ×
            // 86,400,000).
            int deletedRows = db.delete("events", "timestamp < " + threshold, null);
            if (deletedRows > 0) {
                // The deletion count is queued as an event, e.g. "num=5" plus device parameters;
                // it goes through addEventTracking directly, so the underscore name skips the
                // checks in addEventItems.
                addEventTracking(context, "_event.delete", makeEventParam("num", String.valueOf(deletedRows)));
            }
            PLog.i("<ET> makeEventTrackingJson delete rows: " + Integer.toString(deletedRows));
        } catch (Exception ext) {
            PLog.e(ext);
            CommonDatabase.clearEventTracking(context, null);
        }
    }

    /**
     * Sends only when tracking is enabled and a push token exists; without a token the queue is
     * only pruned of expired rows.
     */
    public static void handleSendAlarm(Context context, Intent intent) {
        if (!isEventTrackingEnabled(context)) {
            PLog.d("<ET> EventTracking is disabled");
            return;
        }
        if (SdkStatus.hasPushToken(context)) {
            PLog.i("<ET> onEventSendAlarm sendTrackedEvents");
            sendTrackedEvents(context, getSendTrigger(intent));
        } else {
            deleteExpiredEvents(context);
        }
    }

    /**
     * Ids left by a previous run are cleared first; if that still fails, nothing is sent, so the
     * same rows aren't uploaded twice.
     */
    public static void sendTrackedEvents(Context context, String trigger) {
        PLog.d("<ET> sendTrackedEvents() : EventSend trigger: " + trigger);
        String sentIds = PrefsStore.getStringOrNull(context, "popinfo_sent_event_ids");
        if (sentIds != null) {
            if (!CommonDatabase.clearEventTracking(context, sentIds)) {
                return;
            }
            PrefsStore.putString(context, "popinfo_sent_event_ids", null);
        }

        deleteExpiredEvents(context);

        EventPayload payload;
        // Each pass uploads the current 100 oldest rows and deletes them, so the loop ends when
        // buildEventPayload finds the table empty or fails.
        while ((payload = buildEventPayload(context)) != null) {
            try {
                new EventLogRequest(context, payload.json, trigger).fetch();
                // If the uploaded rows can't be deleted, the next pass would rebuild the same
                // batch, so the ids are saved and the loop stops.
                if (!CommonDatabase.clearEventTracking(context, payload.ids)) {
                    // Remember the sent ids so they are cleared before the next send
                    PrefsStore.putString(context, "popinfo_sent_event_ids", payload.ids);
                    break;
                }
            } catch (IOException | AppIdNotFoundException e) {
                PLog.e(e);
                break;
            }
        }
    }

    /**
     * Returns null for a null key; a null value is encoded as empty, giving "key=".
     */
    public static String encodeQueryParam(String key, String value) {
        if (key == null) {
            return null;
        }
        try {
            if (value == null) {
                value = "";
            }
            return URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PLog.e(e);
            return null;
        }
    }

    public static String makeEventParam(String key, String value) {
        PLog.d("<ET> makeEventTrackingValue()");
        PLog.i("<ET> makeEventTrackingValue: name=" + key + " value=" + value);
        return encodeQueryParam(key, value);
    }

    /**
     * One upload batch: the request JSON with timestamp, events and empty sessions, plus the
     * comma-joined row ids to delete once sent; the private constructor lets only EventTracking
     * create it.
     */
    public static class EventPayload {
        JSONObject json;
        String ids;

        private EventPayload() {
        }
    }

}
