/*
 * Requests a tracking token: the constructor puts the access key into a JSON body, onExecute posts
 * that body, and onParseJson reads the "token" field of the reply.
 */
package app.api;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxGenerateTokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class GenerateTokenRequest extends BaseApiRequest {
    public final JSONObject body = new JSONObject();

    @Override
    public final String onExecute() throws IOException {
        return postJson(body);
    }

    @Override
    public final Object onParseJson(Context context, String json) throws JSONException {
        AppboxGenerateTokenResponse result = new AppboxGenerateTokenResponse();
        JSONObject jsonRoot = new JSONObject(json);
        // getString throws JSONException when "token" is missing, so such a reply fails parsing
        // rather than yielding an object with no token.
        result.token = jsonRoot.getString("token");
        return result;
    }

    public GenerateTokenRequest(Context context, String accessKey) {
        super(context);
        mUrl = "https://nocode-tracking.{appbox-api-domain}/capi/v1/token/generate";
        try {
            body.put("access_key", accessKey);
        } catch (JSONException ignored) {
        }
    }
}
