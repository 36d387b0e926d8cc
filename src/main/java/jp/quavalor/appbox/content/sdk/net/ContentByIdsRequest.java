/*
 * Builds a GET request for several content items chosen by id, and converts the JSON reply into
 * the shared common list model. The constructor puts each id into the URL. onExecute performs the
 * GET, and onParseJson turns the "contents" array into AppboxCommonListItem objects. Any item that
 * lacks one of the four keys read makes parsing throw JSONException.
 */
package jp.quavalor.appbox.content.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem;
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentByIdsRequest extends BaseApiRequest {

    /**
     * 記事一覧リクエスト用コンストラクタ
     */
    public ContentByIdsRequest(Context context, String[] ids) {

        super(context);

        final Uri.Builder builder = Uri.parse("https://content.{appbox-api-domain}/capi/v1/contents").buildUpon();
        // Repeats the "ids" key once per id. For example, {"3", "7"} gives
        // "...contents?ids=3&ids=7". An empty array adds no query at all.
        for (String id : ids) {
            builder.appendQueryParameter("ids", id);
        }
        mUrl = builder.build().toString();
    }

    @Override
    public final String onExecute() throws IOException {
        return get();
    }

    @Override
    public final Object onParseJson(final Context context, final String json) throws JSONException {

        AppboxCommonListResponse response = new AppboxCommonListResponse();

        ArrayList<AppboxCommonListItem> contentList = new ArrayList<AppboxCommonListItem>();

        JSONObject rootJson = new JSONObject(json);

        JSONArray jsonArray = rootJson.getJSONArray("contents");
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);

            AppboxCommonListItem content = new AppboxCommonListItem();
            // The server's integer id is stored as a string in objectId. For example, 12 becomes
            // "12".
            content.objectId = String.valueOf(jsonObject.getInt("id"));
            content.title = jsonObject.getString("title");
            content.headline = jsonObject.getString("headline");
            content.thumbnailImageUrl = jsonObject.getString("thumbnail_image_url");

            contentList.add(content);
        }

        response.commonList = contentList;

        return response;
    }
}
