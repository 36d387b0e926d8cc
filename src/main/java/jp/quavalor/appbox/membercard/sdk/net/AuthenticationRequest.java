/*
 * Sends member authentication data to the _authenticate endpoint, using the application token the
 * caller passes in. The constructor appends any query parameters to the URL. onExecute posts the
 * params map as a flat JSON object of string values. onParseJson ignores the body and reports
 * success only when the response code is 201.
 */
package jp.quavalor.appbox.membercard.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardAuthenticationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthenticationRequest extends BaseApiRequest {

    // ===== その他のプロパティ =========================================================================================
    /**
     * 認証APIのパラメータ
     */
    public final Map<String, String> params;

    public AuthenticationRequest(Context context, Map<String, String> queryParams, Map<String, String> params, String applicationToken) {
        super(context, applicationToken);
        String url = "https://membercard.{appbox-api-domain}/capi/v1/_authenticate";
        // When queryParams is null, the bare URL is used. Otherwise each entry is encoded and
        // appended, so {a=1} gives _authenticate?a=1.
        if (queryParams != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        mUrl = url;
        this.params = params;
    }

    @Override
    public final String onExecute() throws IOException {
        JSONObject jsonObject = new JSONObject();
        // params is iterated directly, so it must be non-null by the time the request runs.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // 予期しない例外なので特になし
            }
        }
        return postJson(jsonObject);
    }


    @Override
    public final Object onParseJson(Context context, String json) {
        // Any status other than 201 counts as failure, including 200.
        return new AppboxMembercardAuthenticationResponse(201 == getResponseCode());
    }
}
