/*
 * Pre-registers the user ID and returns the "user_uid" the server assigns. The constructor builds
 * the JSON body through fillRequestBody, then fills the URL with the SDK endpoint and the
 * temporary user ID. onExecute posts that body, and onParseJson pulls "user_uid", throwing
 * JSONException if it is absent.
 */
package jp.quavalor.appbox.core.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.common.AppboxPrefsHelper;
import jp.quavalor.appbox.core.sdk.common.AppboxSdkState;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersIdPreRegisterApiRequest extends BaseApiRequest<String> {

    /**
     * Body posted by onExecute; fillRequestBody replaces it with a new object each time it runs.
     */
    public JSONObject requestBody;

    public UsersIdPreRegisterApiRequest(Context context) throws JSONException {
        super(context);
        fillRequestBody(context);

        String endpoint = AppboxSdkState.getInstance().getEndpoint();
        String userId = AppboxPrefsHelper.getUserTempId(context);

        mUrl = String.format(Urls.USERS_ID_PRE_REGISTER_API_URL, endpoint, userId);
    }

    @Override
    public String onExecute() throws IOException {
        return postJson(requestBody);
    }

    @Override
    public String onParseJson(Context context, String jsonResponseBody) throws JSONException {
        JSONObject obj = new JSONObject(jsonResponseBody);
        return obj.getString("user_uid");
    }

    /**
     * Being final keeps subclasses from overriding a method that the constructor calls.
     */
    public final void fillRequestBody(Context context) throws JSONException {

        requestBody = new JSONObject();

        SharedPreferences prefs = context.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE);

        String idCreated = null;
        try {
            idCreated = prefs.getString("appbox_user_id_created", null);
        } catch (Exception ignore) {}
        // idCreated stays null when nothing is stored or the read throws; org.json's put with a
        // null value removes the key, so the body is then an empty object.
        requestBody.put("id_created", idCreated);
    }
}
