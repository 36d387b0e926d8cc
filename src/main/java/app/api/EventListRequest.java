/*
 * Fetches the Android event list with a GET request and parses the reply into an
 * AppboxEventResponse. The raw reply text is also written to the SDK preferences under
 * "appbox_latest_event_list" before the parsed object is returned.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import app.tracking.EventResponseParser;
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxEventResponse;

import org.json.JSONException;

public final class EventListRequest extends BaseApiRequest {
    @Override
    public final String onExecute() throws IOException {
        return get();
    }

    @Override
    public final Object onParseJson(Context context, String response) throws JSONException {
        // Parsing runs before the preference write, so a reply that fails to parse throws here and
        // is never stored.
        AppboxEventResponse eventResponse = EventResponseParser.parseEventResponse(response);

        SharedPreferences pref = AppboxCoreUtil.getPreference(context);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("appbox_latest_event_list", response);
        ed.apply();

        return eventResponse;
    }

    public EventListRequest(Context context) {
        super(context);
        mUrl = "https://nocode-tracking.{appbox-api-domain}/capi/v1/events?platform=android";
    }
}
