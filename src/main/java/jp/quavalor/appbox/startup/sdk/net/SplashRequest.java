/*
 * Fetches the splash settings and keeps the raw response JSON in the SDK preferences under
 * SplashResponseObject, so that getCachedSplash can rebuild the same object offline. Both paths
 * read the same three keys into AppboxStartupSplashResponse.
 */
package jp.quavalor.appbox.startup.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupSplashResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class SplashRequest extends BaseApiRequest {
    public SplashRequest(Context context) {
        super(context);
        mUrl = "https://splash.{appbox-api-domain}/capi/v1/splash";
    }

    @Nullable
    public AppboxStartupSplashResponse getCachedSplash() {
        try {
            // An absent entry reads as the empty default and takes the null branch below.
            String responseJson = AppboxCoreUtil.getPreference(mContext).getString("SplashResponseObject", "");
            if (!responseJson.isEmpty()) {
                final AppboxStartupSplashResponse response = new AppboxStartupSplashResponse();
                JSONObject data = new JSONObject(responseJson);

                SharedPreferences.Editor editor = AppboxCoreUtil.getPreference(mContext).edit();
                editor.putString("SplashResponseObject", responseJson);
                editor.apply();

                // A stored body that lacks any of these keys throws JSONException here.
                response.isSplashEnabled = data.getBoolean("is_splash_enabled");
                response.iconMediaUrl = data.getString("icon_media_url");
                response.backgroundColor = data.getString("background_color");
                return response;
            } else {
                return null;
            }
        } catch (Throwable thrown) {
            // Rethrows the original Throwable unchanged, so a JSONException reaches the caller
            // even though this method declares none.
            throw rethrow(thrown);
        }
    }

    @Override
    public String onExecute() throws IOException {
        return get();
    }

    @Override
    public Object onParseJson(Context context, String responseData) throws JSONException {
        final AppboxStartupSplashResponse response = new AppboxStartupSplashResponse();
        JSONObject data = new JSONObject(responseData);

        response.isSplashEnabled = data.getBoolean("is_splash_enabled");
        response.iconMediaUrl = data.getString("icon_media_url");
        response.backgroundColor = data.getString("background_color");

        // Stored only after every key was read, so a body missing a key is not kept.
        SharedPreferences.Editor editor = AppboxCoreUtil.getPreference(mContext).edit();
        editor.putString("SplashResponseObject", responseData);
        editor.apply();
        return response;
    }

    /**
     * チェック例外を宣言せずにそのまま投げ直す
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the actual throwable is thrown as it is; the
        // declared RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
