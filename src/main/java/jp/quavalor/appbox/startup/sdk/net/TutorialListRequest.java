/*
 * Fetches the tutorial list and turns each element of the tutorials array into an
 * AppboxStartupTutorial, keeping array order, then copies the paging fields. The optional body
 * fields may be absent. The button and footer text, the enabled flag and every paging key are
 * required.
 */
package jp.quavalor.appbox.startup.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupTutorial;
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupTutorialListResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TutorialListRequest extends BaseApiRequest {
    public TutorialListRequest(Context context) {
        super(context);
        mUrl = "https://tutorial.{appbox-api-domain}/capi/v1/tutorials";
    }

    @Override
    public String onExecute() throws IOException {
        return get();
    }

    @Override
    public Object onParseJson(Context context, String responseData) throws JSONException {
        final AppboxStartupTutorialListResponse response = new AppboxStartupTutorialListResponse();
        ArrayList<AppboxStartupTutorial> tutorialList = new ArrayList<>();

        JSONObject jsonData = new JSONObject(responseData);
        JSONArray tutorials = jsonData.getJSONArray("tutorials");
        // An empty array yields an empty list, not null.
        for (int i = 0; i < tutorials.length(); i++) {
            JSONObject obj = tutorials.getJSONObject(i);
            AppboxStartupTutorial ad = new AppboxStartupTutorial();

            // optString returns an empty string for a missing key, so these four fields never fail
            // the parse.
            ad.bodyMediaUrl = obj.optString("body_media_url");
            ad.bodyType = obj.optString("body_type");

            ad.bodyText = obj.optString("body_text");
            ad.bodyUrl = obj.optString("body_url");

            // A missing key here throws JSONException and aborts the whole list, not just this
            // entry.
            ad.buttonText = obj.getString("button_text");
            ad.footerText = obj.getString("footer_text");
            ad.isTutorialEnabled = obj.getBoolean("is_tutorial_enabled");

            tutorialList.add(ad);
        }

        response.tutorials = tutorialList;
        // getInt and getBoolean throw when a key is absent or its value cannot be converted.
        response.limit = jsonData.getInt("limit");
        response.isIndicatorEnabled = jsonData.getBoolean("is_indicator_enabled");
        response.total = jsonData.getInt("total");
        response.offset = jsonData.getInt("offset");

        return response;
    }
}
