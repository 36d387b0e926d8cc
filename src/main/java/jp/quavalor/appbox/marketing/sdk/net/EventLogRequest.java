/*
 * Posts a caller-built JSON event log for the current app and user, tagging the URL with the given
 * trigger. The response body is ignored: onParseJson always returns null, so the caller of fetch
 * only learns of success or an SdkIoException.
 */
package jp.quavalor.appbox.marketing.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.event.AppIdNotFoundException;

import org.json.JSONObject;

public class EventLogRequest extends ApiRequest<JSONObject> {
    private final JSONObject body;

    public EventLogRequest(Context context, JSONObject body, String trigger) throws AppIdNotFoundException {
        super(context);

        PLog.d("<ET> EventLogApiRequest()");
        this.body = body;
        final String userId = AppboxCore.getUserId(context);
        final String appId = AppboxCore.getAppId();
        // Fails before any URL is built when the app id is unknown. The trigger goes into the
        // query string as given, without encoding.
        if (appId == null) throw new AppIdNotFoundException();

        mUrl = String.format("https://"
                       + "events.{appbox-api-domain}/api/v1/log/android/%s/%s/?trigger=%s",
                appId, userId, trigger);
    }

    @Override
    public JSONObject onParseJson(Context context, String resultString) {
        return null;
    }

    @Override
    public String onExecute() throws IOException {
        return this.postJson(this.body);
    }
}
