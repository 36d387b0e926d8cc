/*
 * Builds a GET request for the current user's record and parses the response body as a JSON
 * object.
 */
package jp.quavalor.appbox.marketing.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCore;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends ApiRequest<JSONObject> {
    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public UserInfoRequest(Context context, String params) {
        super(context);
        mUrl = String.format("https://users.{appbox-api-domain}/api/v1/users/android/%s", AppboxCore.getUserId(context));
        // params is appended as-is with no separator, so params "?x=1" gives
        // ".../users/android/<userId>?x=1". The one-argument constructor passes "" to get the bare
        // URL.
        mUrl += params;
    }

    public UserInfoRequest(Context context) {
        this(context, "");
    }

    @Override
    public JSONObject onParseJson(Context context, String body) throws JSONException {
        return new JSONObject(body);
    }

    @Override
    public String onExecute() throws IOException {
        return get();
    }
}
