/*
 * Lists the favorites of one service. The constructor puts parameters.service into the path and
 * appends the query pairs that parameters.toQueryList produces. onParseJson turns the response's
 * "favorites" array into the AppboxFavoriteListResponse that FavoriteCommonListCallback expects.
 */
package jp.quavalor.appbox.favorite.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.core.sdk.net.BaseRequestParameters;
import jp.quavalor.appbox.favorite.sdk.model.AppboxFavorite;
import jp.quavalor.appbox.favorite.sdk.model.AppboxFavoriteListResponse;
import jp.quavalor.appbox.favorite.sdk.model.FavoriteListApiParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * お気に入りオブジェクトリスト API リクエスト
 */
public final class FavoriteListRequest extends BaseApiRequest {

    public FavoriteListRequest(Context context, FavoriteListApiParameters parameters) {

        super(context);

        Uri.Builder ub = Uri.parse(String.format("https://favorite.{appbox-api-domain}/capi/v1/favorite/%s", parameters.service))
                 .buildUpon();

        // Each Query becomes one key=value pair, and Uri.Builder encodes the key and the value.
        for (BaseRequestParameters.Query query : parameters.toQueryList()) {
            ub.appendQueryParameter(query.getKey(), query.getValue());
        }

        mUrl = ub.build().toString();
    }

    @Override
    public final Object onParseJson(Context context, String data) throws JSONException {

        JSONObject object = new JSONObject(data);

        // A body without a "favorites" array makes getJSONArray throw JSONException.
        JSONArray favoritesArray = object.getJSONArray("favorites");

        List<AppboxFavorite> favorites = new ArrayList<>();

        // Elements keep the server's order, and FavoriteCommonListCallback passes ids on to
        // getCommonList in that order. An element without "object_id" makes the whole parse fail
        // with JSONException.
        for (int i = 0; i < favoritesArray.length(); i++) {
            JSONObject favoriteObject = favoritesArray.getJSONObject(i);

            AppboxFavorite favorite = new AppboxFavorite();
            favorite.objectId = favoriteObject.getString("object_id");

            favorites.add(favorite);
        }

        return new AppboxFavoriteListResponse(favorites);
    }

    @Override
    public final String onExecute() throws IOException {

        return get();
    }
}
