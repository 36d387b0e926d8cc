/*
 * Sends a GET for a service tag, with each given object id as a repeated object_ids query
 * parameter. It then parses the response's "favorites" array into an AppboxFavoriteCheckResponse
 * that holds one AppboxFavorite per element, in array order.
 */
package jp.quavalor.appbox.favorite.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.favorite.sdk.model.AppboxFavorite;
import jp.quavalor.appbox.favorite.sdk.model.AppboxFavoriteCheckResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * お気に入りチェックAPI リクエスト
 */
public final class FavoriteCheckRequest extends BaseApiRequest {

    public FavoriteCheckRequest(Context context, String serviceTag, List<String> objectIds) {

        super(context);

        new JSONObject();

        Uri.Builder builder = Uri.parse(String.format("https://favorite.{appbox-api-domain}/capi/v1/favorite/%s", serviceTag))
                .buildUpon();

        // Each id adds its own object_ids pair rather than one joined value, so ids "a" and "b"
        // give object_ids=a&object_ids=b. An empty list adds no query at all.
        for (String objectId : objectIds) {
            builder.appendQueryParameter("object_ids", objectId);
        }

        mUrl = builder.build().toString();
    }

    @Override
    public final Object onParseJson(Context context, String body) throws JSONException {

        // getJSONArray and getString throw JSONException when "favorites" is missing or an element
        // has no "object_id". One bad element therefore fails the whole parse rather than being
        // skipped.
        final JSONObject root = new JSONObject(body);
        JSONArray favoritesArray = root.getJSONArray("favorites");

        List<AppboxFavorite> favorites = new ArrayList<>();

        for (int i = 0; i < favoritesArray.length(); i++) {
            JSONObject favoriteObject = favoritesArray.getJSONObject(i);

            AppboxFavorite favorite = new AppboxFavorite();
            favorite.objectId = favoriteObject.getString("object_id");

            favorites.add(favorite);
        }

        return new AppboxFavoriteCheckResponse(favorites);
    }

    @Override
    public final String onExecute() throws IOException {

        return get();
    }
}
