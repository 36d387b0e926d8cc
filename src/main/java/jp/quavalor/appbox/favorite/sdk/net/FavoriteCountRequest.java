/*
 * Fetches the favorite count for one object under a service tag with a GET to the count path. It
 * reads object_id and count from the top-level JSON object into an AppboxFavoriteCountResponse.
 */
package jp.quavalor.appbox.favorite.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.favorite.sdk.model.AppboxFavoriteCountResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * お気に入り登録数取得 API リクエスト
 */
public final class FavoriteCountRequest extends BaseApiRequest {

    public FavoriteCountRequest(Context context, String id, String serviceTag) {

        super(context);

        // Tag "movie" and id "42" give a path ending in /capi/v1/count/movie/42.
        mUrl = String.format("https://favorite.{appbox-api-domain}/capi/v1/count/%s/%s", serviceTag, id);
    }

    @Override
    public final Object onParseJson(Context context, String body) throws JSONException {

        AppboxFavoriteCountResponse response = new AppboxFavoriteCountResponse();
        final JSONObject root = new JSONObject(body);
        // Both keys are required: a missing key, or a count value that is not numeric, makes
        // getString or getInt throw JSONException.
        response.object_id = root.getString("object_id");
        response.count = root.getInt("count");

        return response;
    }

    @Override
    public final String onExecute() throws IOException {

        return get();
    }
}
