/*
 * Builds a DELETE for one favorite, naming the service tag and the object id in the path and
 * adding platform=android as a query parameter. The response body is not read; every parse returns
 * a new AppboxDeleteFavoriteResponse.
 */
package jp.quavalor.appbox.favorite.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.model.AppboxDeleteFavoriteResponse;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;

/**
 * お気に入り削除 API リクエスト
 */
public final class DeleteFavoriteRequest extends BaseApiRequest {

    public DeleteFavoriteRequest(Context context, String id, String serviceTag) {

        super(context);

        // Tag "movie" and id "42" give a path ending in /favorite/movie/42, followed by
        // ?platform=android.
        mUrl = Uri.parse(String.format("https://favorite.{appbox-api-domain}/capi/v1/favorite/%s/%s", serviceTag, id))
                .buildUpon()
                .appendQueryParameter("platform", "android")
                .build()
                .toString();
    }

    @Override
    public final Object onParseJson(Context context, String body) {

        return new AppboxDeleteFavoriteResponse();
    }

    @Override
    public final String onExecute() throws IOException {

        return delete();
    }
}
