/*
 * Reports the user's push and location settings to the server and keeps the FCM token registered
 * there. postUserStatus sends the token, if any, together with both flags through
 * UsersUpdateRequest, and it is the network step shared by the daily check, the explicit status
 * send and token registration. The daily path, onCheckUpdateStatus, posts only when
 * hasUserStatusChanged finds a flag that differs from the JSON stored under appbox_old_send_value.
 * After a successful post it records an _update.status event listing the changed flags. Token
 * registration reports success through CallbackDispatcher, and when the post fails while the SDK
 * is active it schedules a retry alarm.
 */
package jp.quavalor.appbox.marketing.sdk.manager;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.common.AlarmScheduler;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.CallbackDispatcher;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.common.StringObjectPair;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.device.LocationTracker;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.net.UsersUpdateRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkStatus {
    /**
     * Compares the current flags with the state read before the post. For example, a stored
     * {"push_enabled":true} with push now off adds the item pushEnabled=false; keys absent from
     * the stored JSON never produce an item.
     */
    private static void sendUpdateStatus(Context context, String oldValue) {
        ArrayList<AppboxEventItem> items = new ArrayList<AppboxEventItem>();
        String[] statusKeys = new String[]{"push_enabled", "location_enabled"};
        boolean pushEnabled = PrefsStore.isEnabled(context);
        boolean locationEnabled = LocationTracker.isLocationRequestAllowed(context);
        boolean[] statusValues = new boolean[]{pushEnabled, locationEnabled};
        try {
            JSONObject currentState = SdkStatus.buildUserStatusJson(context, oldValue);
            for (int i = 0; i < statusKeys.length; ++i) {
                if (!SdkStatus.isFlagChanged(currentState, statusKeys[i], statusValues[i])) continue;
                String eventKey = statusKeys[i].replace("_enabled", "Enabled");
                items.add(new AppboxEventItem(eventKey, String.valueOf(statusValues[i])));
            }
            if (items.size() > 0) {
                EventTracking.addEventTracking(context, "_update.status", EventTracking.buildEventValues(items));
            }
        }
        catch (JSONException e) {
            // A malformed stored value is only logged, and no event is sent.
            PLog.e(e);
        }
    }

    public static boolean hasPushToken(Context context) {
        return PrefsStore.getUserId(context) != null;
    }

    public static boolean isFlagChanged(JSONObject currentState, String key, boolean newValue) throws JSONException {
        // True only when the key exists and its stored boolean differs from newValue. A missing
        // key counts as unchanged, and a non-boolean value throws JSONException.
        if (currentState.has(key) && Boolean.valueOf(currentState.getBoolean(key)).compareTo(newValue) != 0) {
            return true;
        }
        return false;
    }

    public static JSONObject buildUserStatusJson(Context context, String oldValue) throws JSONException {
        // With no stored value, the state is rebuilt from the current push preference, so push can
        // never count as changed.
        if (oldValue != null) {
            return new JSONObject(oldValue);
        }
        JSONObject statusJson = new JSONObject();
        statusJson.put("push_enabled", PrefsStore.isEnabled(context));
        statusJson.put("location_enabled", LocationTracker.canUseFusedLocation(context));
        return statusJson;
    }

    public static void onCheckUpdateStatus(Context context) {
        PLog.d("<DAILY_DBG> PUserManager.onCheckUpdateStatus()");
        // An empty or null user id ends the check before any stored value is read.
        if (TextUtils.isEmpty(AppboxCore.getUserId(context))) {
            PLog.d("<DAILY_DBG> user ID is empty.");
            return;
        }
        if (SdkStatus.hasUserStatusChanged(context)) {
            // Read before the post so that sendUpdateStatus compares against the previous state.
            String oldSendValue = PrefsStore.getStringOrNull(context, "appbox_old_send_value");
            PLog.d("<DAILY_DBG> UserStatus changed.");
            if (SdkStatus.postUserStatus(context)) {
                SdkStatus.sendUpdateStatus(context, oldSendValue);
            }
        }
    }

    public static void onCheckUserStatus(Context context) {
        PLog.d("<CHECK_USERSTATUS_DBG> PUserManager.onCheckUserStatus()");
        // Unlike onCheckUpdateStatus, only a null id stops here; an empty id still leads to a
        // post.
        if (AppboxCore.getUserId(context) == null) {
            return;
        }
        SdkStatus.sendUserStatus(context);
    }

    public static void registerFcmToken(Context context) {
        String message;
        String alarmAction;
        long waitTime;
        PLog.d("<INIT_DBG> FCM Token register Start.");
        if (!MetaDataReader.usesPush(context)) {
            message = "<INIT_DBG> FCM is unused.";
            PLog.d(message);
            return;
        }
        String token = PrefsStore.getRegistrationId(context);
        // A post needs both a user id and a locally stored registration token.
        if (AppboxCore.getUserId(context) == null || TextUtils.isEmpty(token)) {
            message = "<INIT_DBG> user ID is null or prefs localtoken is empty.";
            PLog.d(message);
            return;
        }
        PLog.d("<INIT_DBG> FCM Token update to user ID Start.");
        if (SdkStatus.postUserStatus(context)) {
            CallbackDispatcher.dispatchTokenRegistered(context, AppboxCore.getUserId(context));
            AppboxManager.checkStatus(context);
            message = "<INIT_DBG> FCM Token update to user ID Finished. (appbox is available)";
            PLog.d(message);
        } else {
            // A retry is scheduled only while the SDK is active; otherwise the failure ends here
            // with only a log line.
            if (AppboxManager.isActive(context)) {
                PLog.d("<INIT_DBG> FCM Token update to user ID Failed.");
                // retry the registration in five minutes
                alarmAction = "jp.quavalor.appbox.marketing.sdk.action.REGISTER_GCM_TOKEN";
                // The trigger time is on the elapsed-realtime clock, which keeps counting through
                // deep sleep and does not shift when the wall clock changes.
                waitTime = SystemClock.elapsedRealtime() + 300000L;
                AlarmScheduler.scheduleAlarm(context, waitTime, alarmAction);
            }
        }
    }

    public static void sendUserStatus(Context context) {
        PLog.d("<SEND_USERSTATUS_DBG> PUserManager.onSendUserStatus()");
        if (!SdkStatus.postUserStatus(context)) {
            PLog.d("<SEND_USERSTATUS_DBG> sendUserStatus Failed.");
        }
    }

    public static boolean postUserStatus(Context context) {
        boolean pushEnabled = PrefsStore.isEnabled(context);
        boolean locationEnabled = LocationTracker.isLocationRequestAllowed(context);
        ArrayList<StringObjectPair> params = new ArrayList<StringObjectPair>();
        String localRegId = PrefsStore.getRegistrationId(context);
        // The token parameter is left out when no registration id is stored, while both flags are
        // always sent.
        if (localRegId != null) {
            params.add(new StringObjectPair("token", localRegId));
        }
        params.add(new StringObjectPair("push_enabled", Boolean.valueOf(pushEnabled)));
        params.add(new StringObjectPair("location_enabled", Boolean.valueOf(locationEnabled)));
        try {
            new UsersUpdateRequest(context, params).fetch();
            // The registration id is recorded as server-registered only after fetch returns
            // without throwing, so a failed post does not write it.
            if (localRegId != null) {
                PrefsStore.setServerRegisteredId(context, localRegId);
            }
            return true;
        }
        catch (IOException e) {
            PLog.e(e);
            return false;
        }
        catch (JSONException e) {
            PLog.e(e);
            return false;
        }
    }

    private static boolean hasUserStatusChanged(Context context) {
        String oldSendValue = PrefsStore.getStringOrNull(context, "appbox_old_send_value");
        boolean pushEnabled = PrefsStore.isEnabled(context);
        boolean locationEnabled = LocationTracker.isLocationRequestAllowed(context);
        boolean pushFlag;
        boolean locationFlag;
        try {
            JSONObject currentState = SdkStatus.buildUserStatusJson(context, oldSendValue);
            pushFlag = SdkStatus.isFlagChanged(currentState, "push_enabled", pushEnabled);
            // A location change counts only when background location can be used. In that case,
            // this check also reschedules the location alarm from the stored alarm time as a side
            // effect.
            if (AppboxUtils.canUseBackgroundLocation(context) && SdkStatus.isFlagChanged(currentState, "location_enabled", locationEnabled)) {
                AppboxAlarmManager.setLocationAlarm(context, PrefsStore.getLocationAlarmTime(context));
                locationFlag = true;
            } else {
                locationFlag = false;
            }
        }
        catch (JSONException e) {
            PLog.e(e);
            // An unreadable stored value is treated as changed, so a post is still attempted.
            return true;
        }
        return pushFlag || locationFlag;
    }
}
