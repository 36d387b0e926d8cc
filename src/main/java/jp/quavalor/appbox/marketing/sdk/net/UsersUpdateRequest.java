/*
 * Sends a PATCH with user attributes and the last wake-up time for the current user. Each
 * constructor fills params, then prepareRequest adds latest_wakeup_time, merges any push_enabled
 * and location_enabled values into the copy kept in PrefsStore, and sets the URL. The merged copy
 * is written back only from onResult. Error E22049 either starts the GET_TIME_STAMP service action
 * or calls AppboxManager.inactivate, depending on the constructor flag.
 */
package jp.quavalor.appbox.marketing.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.common.AppboxCorePrefs;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.common.StringObjectPair;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersUpdateRequest extends ApiRequest {
    private JSONObject params;
    private String savedSendValue;
    /**
     * Chooses how E22049 is handled. Only the list constructor with withTimestamp true sets it.
     */
    private boolean retryWithTimestamp = false;

    public UsersUpdateRequest(Context context, String key, Object value) throws JSONException {
        super(context);

        params = new JSONObject();
        // Parameters must be in params before prepareRequest, because the merged send value is
        // computed from params at that moment. Keys added later are sent but not merged.
        putParam(key, value);
        prepareRequest(context);
    }

    public UsersUpdateRequest(Context context, List<StringObjectPair> keyValues) throws JSONException {
        this(context, keyValues, false);
    }

    public UsersUpdateRequest(Context context, List<StringObjectPair> keyValues, boolean withTimestamp) throws JSONException {
        super(context);
        retryWithTimestamp = withTimestamp;
        params = new JSONObject();
        if (keyValues != null) {
            for (StringObjectPair sopk : keyValues) {
                putParam(sopk.first, sopk.second);
            }
        }
        prepareRequest(context);
    }

    // push_enabled / location_enabled を前回の送信値とマージする
    private void mergeSendValue(Context context, JSONObject jObject) throws JSONException {
        if (jObject == null) {
            return;
        }
        // With nothing stored, the merge starts from an empty object.
        String oldSendValue = PrefsStore.getStringOrNull(context, "appbox_old_send_value");
        JSONObject jOldObject = new JSONObject();
        if (!TextUtils.isEmpty(oldSendValue)) {
            jOldObject = new JSONObject(oldSendValue);
        }

        if (jObject.has("push_enabled")) {
            jOldObject.put("push_enabled", jObject.get("push_enabled"));
        }
        if (jObject.has("location_enabled")) {
            jOldObject.put("location_enabled", jObject.get("location_enabled"));
        }

        // Example: stored {"push_enabled":true,"location_enabled":false} and a request with
        // push_enabled false give {"push_enabled":false,"location_enabled":false}. Nothing is
        // persisted until onResult.
        savedSendValue = jOldObject.toString();
    }

    @Override
    public JSONObject onParseJson(Context context, String body) {
        // The response body is not parsed, so onResult receives null.
        return null;
    }

    public void putLatestWakeupTime(Context context) throws JSONException {
        String latestWakeupTime = AppboxCorePrefs.getLastWakeUpTime(context);
        if (latestWakeupTime == null) {
            // A missing wake-up time is sent as the string "0" rather than left out.
            latestWakeupTime = "0";
        }
        params.put("latest_wakeup_time", latestWakeupTime);
    }

    @Override
    public void onResult(Context context, Object parsedResultData) {
        // onParseJson returns null and saveSendValue ignores its json argument, so only
        // savedSendValue matters here.
        saveSendValue(context, (JSONObject) parsedResultData);
    }

    @Override
    public void onApiError(Context context, AppboxError appboxError) {
        PLog.e("UsersUpdateApiRequest errorCode: " + appboxError.code);
        // Only E22049 gets special handling. Any other code is only logged.
        if (appboxError.code.equals("E22049")) {
            if (retryWithTimestamp) {
                AppboxUtils.startServiceWithAction(context, "jp.quavalor.appbox.marketing.sdk.action.GET_TIME_STAMP");
            } else {
                AppboxManager.inactivate(context);
            }
        }
    }

    public void putParam(String key, Object value) throws JSONException {
        params.put(key, value);
    }

    public void prepareRequest(Context context) throws JSONException {
        putLatestWakeupTime(context);
        mergeSendValue(context, params);
        mUrl = String.format("https://users.{appbox-api-domain}/api/v1/users/android/%s", AppboxCore.getUserId(context));
    }

    public void saveSendValue(Context context, JSONObject json) {
        // Every constructor calls prepareRequest, and a merge always produces at least "{}", so
        // this check passes whenever the request came from a constructor.
        if (!TextUtils.isEmpty(savedSendValue)) {
            PrefsStore.putString(context, "appbox_old_send_value", savedSendValue);
        }
    }

    @Override
    public String onExecute() throws IOException {
        return patch(params);
    }
}
