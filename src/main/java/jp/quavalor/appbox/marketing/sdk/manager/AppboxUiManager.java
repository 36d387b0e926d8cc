/*
 * Connects the app to the SDK screens and to user segment data. Open methods start activities
 * whose class names come from string resources or manifest metadata, and message methods pass id
 * and pattern_id as decimal strings. Segment methods either upload a key-to-values map through
 * UsersUpdateRequest or fetch user info through UserInfoRequest. The fetched segmentlist array is
 * turned into grouped Segment objects or flat string maps. Fetches are skipped while privacy
 * consent is still needed, and IOExceptions and JSON errors are logged and become an empty result
 * or false rather than being thrown.
 */
package jp.quavalor.appbox.marketing.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.data.AppboxMessage;
import jp.quavalor.appbox.marketing.sdk.data.AppboxSegmentModel;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.exception.InvalidArgumentException;
import jp.quavalor.appbox.marketing.sdk.net.UserInfoRequest;
import jp.quavalor.appbox.marketing.sdk.net.UsersUpdateRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppboxUiManager {

    /**
     * Returns false without starting anything when no push token is stored; otherwise it starts
     * the activity named by the appbox_class_segment string resource and returns true.
     */
    public static boolean openSegments(Context context) {
        if (!SdkStatus.hasPushToken(context)) return false;
        Intent intent = new Intent();
        intent.setClassName(context, AppboxUtils.getStringResource(context, "appbox_class_segment"));
        context.startActivity(intent);
        return true;
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, AppboxUtils.getStringResource(context, "appbox_class_settings"));
        context.startActivity(intent);
    }

    /**
     * Each key maps to a JSON array of its values, and a null value array becomes an empty array;
     * for example, {"color": ["red", "blue"], "size": null} is sent as
     * {"color":["red","blue"],"size":[]}. The fetched response is not inspected: the result is
     * true once fetch returns, and false on an IOException or JSONException or when no push token
     * is stored.
     */
    public static boolean uploadSegments(Context context, HashMap<String, String[]> segments) {
        if (!SdkStatus.hasPushToken(context)) return false;

        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, String[]> entry : segments.entrySet()) {
                String key = entry.getKey();
                String[] rawValues = entry.getValue();
                if (rawValues == null) {
                    json.put(key, new JSONArray());
                } else {
                    JSONArray array = new JSONArray();
                    for (String value : rawValues) {
                        array.put(value);
                    }
                    json.put(key, array);
                }
            }
            new UsersUpdateRequest(context, "segmentlist", json).fetch();
            return true;
        } catch (IOException | JSONException e) {
            PLog.e(e);
            return false;
        }
    }

    public static AppboxSegmentModel getSegmentModel(Context context) {
        AppboxSegmentModel result = new AppboxSegmentModel();
        // While privacy consent is still needed, no request is made, and an empty model is
        // returned after a privacy log entry.
        if (PrefsStore.needsPrivacyConsent(context)) {
            PLog.FileLogger.writePrivacyControlLog(context, "AppboxUiManager getUserSegmentFormData");
            return result;
        }
        try {
            JSONObject response = new UserInfoRequest(context).fetch();
            ArrayList<AppboxSegmentModel.Segment> list = parseSegments(response);
            result = new AppboxSegmentModel(list);
        } catch (IOException e) {
            PLog.e(e);
        }
        return result;
    }

    /**
     * Groups visible rows by key_id in first-seen order, each row adding one Option to its key's
     * Segment; the segment name and multiple flag come from the first row of that key. For
     * example, visible rows (key 1, value 10), (key 2, value 20) and (key 1, value 11) give
     * segment 1 with options 10 and 11, then segment 2 with option 20.
     */
    private static ArrayList<AppboxSegmentModel.Segment> parseSegments(JSONObject response) {
        ArrayList<AppboxSegmentModel.Segment> resultList = new ArrayList<>();
        JSONArray rawArray = response.optJSONArray("segmentlist");
        if (rawArray != null) {
            LinkedHashMap<Integer, AppboxSegmentModel.Segment> itemMap = new LinkedHashMap<>();
            try {
                for (int i = 0; i < rawArray.length(); i++) {
                    JSONObject item = rawArray.getJSONObject(i);
                    // optBoolean defaults to false, so a row without is_visible is skipped.
                    boolean isVisible = item.optBoolean("is_visible");
                    if (isVisible) {
                        // key_id and value_id are required: getInt throws JSONException when
                        // either is missing or not numeric, while the other fields fall back to
                        // defaults.
                        int keyId = item.getInt("key_id");
                        AppboxSegmentModel.Segment segment = itemMap.get(keyId);
                        if (segment == null) {
                            segment = new AppboxSegmentModel.Segment();
                            segment.keyId = keyId;
                            segment.name = item.optString("key_name");
                            segment.isMultiple = item.optBoolean("is_multiple");
                            itemMap.put(keyId, segment);
                        }
                        AppboxSegmentModel.Option option = new AppboxSegmentModel.Option();
                        option.keyId = item.getInt("key_id");
                        option.valueId = item.getInt("value_id");
                        option.name = item.optString("value_name");
                        option.isSet = item.optBoolean("is_set");
                        option.isDefault = item.optBoolean("is_default");
                        segment.options.add(option);
                    }
                }
                // Results are copied only after every row has parsed, so a JSONException on any
                // row leaves resultList empty rather than partly filled.
                for (Map.Entry<Integer, AppboxSegmentModel.Segment> entry : itemMap.entrySet()) {
                    resultList.add(entry.getValue());
                }
            } catch (JSONException e) {
                PLog.e(e);
                itemMap.clear();
            }
        }
        return resultList;
    }

    public static ArrayList<HashMap<String, String>> getSegments(Context context, boolean includeAll) {
        ArrayList<HashMap<String, String>> resultList = new ArrayList<>();
        if (PrefsStore.needsPrivacyConsent(context)) {
            PLog.FileLogger.writePrivacyControlLog(context, "AppboxUiManager getSegments");
            return resultList;
        }
        try {
            JSONObject response = new UserInfoRequest(context).fetch();
            resultList = parseSegmentMaps(response, includeAll);
        } catch (IOException e) {
            PLog.e(e);
        }
        return resultList;
    }

    /**
     * Each kept row becomes a flat map of eight fields as strings; for example, is_set true
     * becomes "true" and a missing field becomes "". Without includeAll, only rows with is_set
     * true are kept. A JSONException, such as one from a non-object element, clears everything
     * collected so far and returns an empty list.
     */
    private static ArrayList<HashMap<String, String>> parseSegmentMaps(JSONObject response, boolean includeAll) {
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        JSONArray rawArray = response.optJSONArray("segmentlist");
        if (rawArray != null) {
            try {
                for (int i = 0; i < rawArray.length(); i++) {
                    JSONObject item = rawArray.getJSONObject(i);
                    boolean isSet = item.optBoolean("is_set");

                    if (!includeAll && !isSet) {
                        continue;
                    }

                    HashMap<String, String> segment = new HashMap<>();

                    segment.put("is_default", item.optString("is_default"));
                    segment.put("value_name", item.optString("value_name"));
                    segment.put("is_multiple", item.optString("is_multiple"));
                    segment.put("is_visible", item.optString("is_visible"));
                    segment.put("value_id", item.optString("value_id"));
                    segment.put("key_id", item.optString("key_id"));
                    segment.put("key_name", item.optString("key_name"));
                    segment.put("is_set", item.optString("is_set"));

                    result.add(segment);
                }
            } catch (JSONException e) {
                PLog.e(e);
                result.clear();
            }
        }
        return result;
    }

    public static void openMessageList(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, AppboxUtils.getStringResource(context, "appbox_class_list"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void openMainActivity(Activity activity) {
        String className = MetaDataReader.getMetaString(activity, "APPBOX_MAIN_ACTIVITY_CLASS");
        // The value "auto" uses the package's launch intent, skipped when none exists, and
        // finishes this activity whether or not anything was started.
        if ("auto".equals(className)) {
            // Only relaunch the app when this activity is the last one in its task
            if (activity.isTaskRoot()) {
                String packageName = activity.getPackageName();
                PackageManager packageManager = activity.getPackageManager();
                Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
                if (launchIntent != null) {
                    activity.startActivity(launchIntent);
                }
            }
            activity.finish();
        } else {
            // Any other value is resolved to a class name; if that gives null, the method returns
            // without starting anything or finishing the activity.
            className = AppboxUtils.resolveClassName(activity, className);
            if (className == null) return;
            Intent intent = new Intent();
            intent.setClassName(activity, className);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * showMessage and openMessageView build the same intent, using the same extra names and string
     * form that handleMessage uses for notification taps.
     */
    public static void showMessage(Context context, AppboxMessage message) {
        Intent intent = new Intent();
        intent.setClassName(context, AppboxUtils.getStringResource(context, "appbox_class_messageview"));
        intent.putExtra("id", String.valueOf(message.id));
        intent.putExtra("pattern_id", String.valueOf(message.patternId));
        context.startActivity(intent);
    }

    public static void openMessageView(Context context, long id, long patternId) {
        Intent intent = new Intent();
        intent.setClassName(context, AppboxUtils.getStringResource(context, "appbox_class_messageview"));
        intent.putExtra("id", String.valueOf(id));
        intent.putExtra("pattern_id", String.valueOf(patternId));
        context.startActivity(intent);
    }

    /**
     * Only a null URL is rejected, and it throws InvalidArgumentException before any event is
     * recorded or any launch is tried.
     */
    public static void validateAndOpenUrl(Context context, AppboxMessage message) throws InvalidArgumentException {
        if (message.url == null) {
            throw new InvalidArgumentException("URL is invalid.");
        }
        openMessageUrl(context, message);
    }

    private static void openMessageUrl(Context context, AppboxMessage message) throws InvalidArgumentException {
        if (message.url == null) {
            throw new InvalidArgumentException("URL is null.");
        }
        // The _S.detail.openUrl event is recorded before the launch attempt, so it is counted even
        // when no app can open the URL; patternId is added only when it is non-zero.
        ArrayList<AppboxEventItem> items = new ArrayList<>();
        items.add(new AppboxEventItem("messageId", String.valueOf(message.id)));
        items.add(new AppboxEventItem("src", "button"));
        items.add(new AppboxEventItem("url", message.url));
        if (message.patternId != 0) {
            items.add(new AppboxEventItem("patternId", String.valueOf(message.patternId)));
        }
        EventTracking.addEventTracking(context, "_S.detail.openUrl", EventTracking.buildEventValues(items));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.url));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String body = AppboxUtils.getFormattedString(context, "appbox_message_error_open_url", new Object[]{message.url});
            new AlertDialog.Builder(context)
                    .setTitle(AppboxUtils.getResourceId(context, "appbox_error", "string"))
                    .setMessage(body)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
