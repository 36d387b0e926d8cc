/*
 * Asks the event-action server which of the given conditions matched for the current user and
 * turns the reply into a ConditionResult. The constructor builds a JSON body with the condition
 * ids, user id and app id. It also sets a URL and the same 5-to-60-second timeout rule as the
 * condition download. onExecute posts that body, and onParseJson reads the action and, unless it
 * is "ignore", the content fields.
 */
package jp.quavalor.appbox.marketing.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.event.ConditionResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionMatchRequest extends ApiRequest<ConditionResult> {

    private final JSONObject body;
    public ConditionMatchRequest(Context context, long[] conditionIds) throws JSONException {
        super(context);
        this.body = new JSONObject();

        final JSONArray array = new JSONArray();
        for (final long id : conditionIds) {
            array.put(id);
        }

        final String appId = AppboxCore.getAppId();
        final String userId = AppboxCore.getUserId(context);
        this.body.put("condition_id", array);
        this.body.put("appbox_id", userId);
        this.body.put("appli_uid", appId);
        mUrl = String.format("https://"
                                + "event-action.{appbox-api-domain}/v1/condition/android/%s/%s/_matched",
                appId, userId);

        // timeout in seconds, only 5 to 60 is accepted; otherwise 10 seconds
        final String timeout = AppboxUtils.getStringResource(context, "appbox_eventaction_timeout");
        // For example, "20" gives 20000 ms; values outside 5 to 60, and non-numbers, keep 10000.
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
        mTimeoutConnection = (int)timeoutValue;
        mTimeoutSocket = (int)timeoutValue;
    }

    @Override
    public ConditionResult onParseJson(Context context, String resultString) throws JSONException {
        final JSONObject body = new JSONObject(resultString);
        final ConditionResult result = new ConditionResult();
        result.action = body.getString("action_type");

        // For "ignore" only action is set; the other result fields are left unset here.
        if (result.action.equals("ignore")) return result;

        // Any other action requires condition_id and a content object with delivery_id, message_id
        // and script. A missing one throws JSONException, which fetch turns into SdkIoException.
        result.conditionId = body.getString("condition_id");
        final JSONObject contents = body.getJSONObject("content");
        result.deliveryId = contents.getString("delivery_id");
        result.messageId = contents.getString("message_id");
        result.htmlString = contents.getString("script");
        return result;
    }

    @Override
    public String onExecute() throws IOException {
        return this.postJson(this.body);
    }
}
