/*
 * Fetches the force-update JSON for the current tenant with a plain GET and maps it onto
 * AppboxStartupAppUpdateResponse.
 */
package jp.quavalor.appbox.startup.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupAppUpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUpdateRequest extends BaseApiRequest {
    public AppUpdateRequest(Context context) {
        super(context);
        // The tenant id fills the %s path segment, so tenant "abc" gives
        // .../abc/android/force-update.json; the braced host part is kept literally here.
        mUrl = String.format(
            "https://force-update-data.{appbox-api-domain}/%s/android/force-update.json",
            AppboxCore.getTenantId()
        );
    }

    @Override
    public String onExecute() throws IOException {
        return get();
    }

    @Override
    public Object onParseJson(Context context, String responseData) throws JSONException {
        final AppboxStartupAppUpdateResponse result = new AppboxStartupAppUpdateResponse();
        JSONObject obj = new JSONObject(responseData);

        // getString and getBoolean throw JSONException on a missing key, so all six keys are
        // required and none gets a default.
        result.version = obj.getString("version");
        result.url = obj.getString("url");
        result.message = obj.getString("message");
        result.isForceUpdate = obj.getBoolean("force_flag");
        result.okLabel = obj.getString("ok_label");
        result.skipLabel = obj.getString("skip_label");

        return result;
    }
}
