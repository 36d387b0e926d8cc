/*
 * Fetches a server timestamp for this app and user with a GET request, parses the body as a JSON
 * object and stores its "time" string as the last wake-up time in AppboxCorePrefs.
 */
package jp.quavalor.appbox.marketing.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.common.AppboxCorePrefs;
import jp.quavalor.appbox.marketing.sdk.exception.SdkIoException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * /api/v1/timestamp APIクラス
 */
public class TimestampRequest extends ApiRequest<JSONObject> {

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public TimestampRequest(Context context) {
        super(context);
        String userId = AppboxCore.getUserId(context);
        // The path carries the app id and then the user id, both read once when the request is
        // built.
        mUrl = String.format("https://users.{appbox-api-domain}/api/v1/timestamp/android/%s/%s", AppboxCore.getAppId(), userId);
    }

    @Override
    public JSONObject onParseJson(Context context, String body) throws JSONException {
        return new JSONObject(body);
    }

    @Override
    public void onResult(Context context, JSONObject response) throws SdkIoException {
        try {
            // A response without a "time" string becomes an SdkIoException, and the stored value
            // stays unchanged.
            AppboxCorePrefs.setLastWakeUpTime(context, response.getString("time"));
        } catch (JSONException e) {
            throw new SdkIoException(e);
        }
    }

    @Override
    public String onExecute() throws IOException {
        return get();
    }
}
