/*
 * Confirms registration of an Appbox ID. The URL carries the SDK endpoint and the given ID,
 * onExecute posts with no body, and onParseJson stores the reply's "latest_wakeup_time" in the
 * prefs before returning true.
 */
package jp.quavalor.appbox.core.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.common.AppboxPrefsHelper;
import jp.quavalor.appbox.core.sdk.common.AppboxSdkState;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersIdRegisterApiRequest extends BaseApiRequest<Boolean> {

    public UsersIdRegisterApiRequest(Context context, String appboxId) throws JSONException {
        super(context);

        String endpoint = AppboxSdkState.getInstance().getEndpoint();

        mUrl = String.format(Urls.USERS_ID_REGISTER_API_URL, endpoint, appboxId);
    }

    @Override
    public String onExecute() throws IOException {
        return postJson(null);
    }

    @Override
    public Boolean onParseJson(Context context, String jsonResponseBody) throws JSONException {
        JSONObject obj = new JSONObject(jsonResponseBody);
        // If the key is missing, getString throws before anything is saved, so true is returned
        // only after the value has been stored.
        AppboxPrefsHelper.saveString(context, "appbox_latest_wakeup_time", obj.getString("latest_wakeup_time"));
        return true;
    }
}
