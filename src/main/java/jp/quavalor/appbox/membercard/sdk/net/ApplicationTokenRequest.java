/*
 * Requests an application token from the membercard token endpoint and turns the reply into an
 * AppboxMembercardApplicationTokenResponse. onExecute posts with no JSON body, and onParseJson
 * then reads the token field.
 */
package jp.quavalor.appbox.membercard.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardApplicationTokenResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApplicationTokenRequest extends BaseApiRequest {

    public ApplicationTokenRequest(Context context) {
        super(context);
        mUrl = "https://membercard.{appbox-api-domain}/capi/v1/token";
    }

    @Override
    public final String onExecute() throws IOException {
        return postJson(null);
    }

    @Override
    public final Object onParseJson(Context context, String json) throws JSONException {
        AppboxMembercardApplicationTokenResponse response = new AppboxMembercardApplicationTokenResponse();

        JSONObject jsonObject = new JSONObject(json);
        // getString throws JSONException when token is missing, so a reply without it fails to
        // parse instead of yielding a null token.
        response.token = jsonObject.getString("token");

        return response;
    }
}
