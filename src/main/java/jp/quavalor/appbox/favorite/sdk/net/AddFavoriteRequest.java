/*
 * Builds a POST that registers one object as a favorite under a service tag. The tag goes into the
 * URL path, and a JSON body carries the object id and the platform name. The parsed result is
 * always a new, empty AppboxAddFavoriteResponse.
 */
package jp.quavalor.appbox.favorite.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.model.AppboxAddFavoriteResponse;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * お気に入り登録 API リクエスト
 */
public final class AddFavoriteRequest extends BaseApiRequest {

    /** JSON リクエストボディ */
    public final JSONObject body;


    public AddFavoriteRequest(Context context, String id, String serviceTag) {

        super(context);

        body = new JSONObject();

        // For example, serviceTag "movie" gives a path ending in /capi/v1/favorite/movie.
        mUrl = String.format("https://favorite.{appbox-api-domain}/capi/v1/favorite/%s", serviceTag);

        try {
            body.put("object_id", id);
            body.put("platform", "android");
        }
        catch (JSONException ignored) {

            // ignore
        }
    }

    @Override
    public final Object onParseJson(Context context, String body) {

        return new AppboxAddFavoriteResponse();
    }

    @Override
    public final String onExecute() throws IOException {

        // Sends the body that the constructor filled with object_id and platform.
        return postJson(body);
    }
}
