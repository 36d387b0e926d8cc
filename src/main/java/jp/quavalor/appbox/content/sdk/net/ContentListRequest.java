/*
 * Builds a content list GET request from ContentListApiRequestParameters and parses the paged
 * reply. The constructor first normalises the category filter. It then turns every annotated
 * parameter into a query pair through toQueryList and appends them to the base URL. onExecute
 * performs the GET. onParseJson reads the offset and limit at the top level and then maps each
 * entry of "contents" into an AppboxContentListItem. Any missing required key throws JSONException
 * and aborts the whole page.
 */
package jp.quavalor.appbox.content.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem;
import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse;
import jp.quavalor.appbox.content.sdk.model.ContentListApiRequestParameters;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.core.sdk.net.BaseRequestParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentListRequest extends BaseApiRequest {

    /**
     * 記事一覧リクエスト用コンストラクタ
     */
    public ContentListRequest(Context context, ContentListApiRequestParameters params) {

        super(context);

        // category id 0 means all categories
        if (params.categoryIds != null && params.categoryIds.contains(0)) {
            // Clears the list on the caller's own params object, so the caller sees categoryIds as
            // null afterwards. For example, [0, 5] becomes null, because 0 overrides the other
            // ids.
            params.categoryIds = null;
        }

        Uri.Builder builder = Uri.parse("https://content.{appbox-api-domain}/capi/v1/contents").buildUpon();

        List<BaseRequestParameters.Query> queryList = params.toQueryList();
        for (BaseRequestParameters.Query query : queryList) {
            // appendQueryParameter encodes each key and value. Repeated keys are kept as separate
            // pairs.
            builder.appendQueryParameter(query.getKey(), query.getValue());
        }

        mUrl = builder.build().toString();
    }

    @Override
    public final String onExecute() throws IOException {
        return get();
    }

    @Override
    public final Object onParseJson(final Context context, final String json) throws JSONException {

        AppboxContentListResponse response = new AppboxContentListResponse();

        ArrayList<AppboxContentListItem> contentList = new ArrayList<AppboxContentListItem>();

        JSONObject rootJson = new JSONObject(json);

        // The offset and limit come from the reply, not from the request parameters, so they show
        // what the server actually applied.
        response.offset = rootJson.getInt("offset");
        response.limit = rootJson.getInt("limit");

        JSONArray jsonArray = rootJson.getJSONArray("contents");
        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.getJSONObject(i);

            AppboxContentListItem content = new AppboxContentListItem();
            content.id = jsonObject.getInt("id");
            content.title = jsonObject.getString("title");
            content.headline = jsonObject.getString("headline");
            // getBoolean is strict here, so an item without "is_new_label_displayed" fails the
            // whole parse. isFavorite is not in the reply and stays false.
            content.isNewLabelDisplayed = jsonObject.getBoolean("is_new_label_displayed");
            content.thumbnailImageUrl = jsonObject.getString("thumbnail_image_url");

            contentList.add(content);
        }

        response.contentList = contentList;

        return response;
    }
}
