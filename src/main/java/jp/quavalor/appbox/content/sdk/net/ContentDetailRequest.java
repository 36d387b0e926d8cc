/*
 * Builds a GET request for one content item by numeric id, and parses the reply into an
 * AppboxContentDetail wrapped in an AppboxContentDetailResponse. The top-level JSON object itself
 * is the item; it has no wrapper key. Most fields are required, and a missing one throws
 * JSONException. "category_ids" and "is_new_label_displayed" are the exceptions, and both get
 * defaults. isFavorite is never read from the reply, so it stays false.
 */
package jp.quavalor.appbox.content.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import jp.quavalor.appbox.content.sdk.model.AppboxContentDetail;
import jp.quavalor.appbox.content.sdk.model.AppboxContentDetailResponse;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentDetailRequest extends BaseApiRequest {

    /**
     * 記事詳細リクエスト用コンストラクタ
     */
    public ContentDetailRequest(Context context, int id) {

        super(context);

        // The id is formatted with a fixed locale so the digits stay ASCII. For example, 42 gives
        // ".../contents/42".
        mUrl = String.format(Locale.JAPAN, "https://content.{appbox-api-domain}/capi/v1/contents/%d", id);
    }

    @Override
    public final String onExecute() throws IOException {
        return get();
    }

    @Override
    public final Object onParseJson(final Context context, final String json) throws JSONException {

        AppboxContentDetailResponse response = new AppboxContentDetailResponse();
        JSONObject rootJson = new JSONObject(json);
        JSONObject jsonObject = rootJson;

        AppboxContentDetail content = new AppboxContentDetail();
        content.id = jsonObject.getInt("id");
        // isNull is true both for a JSON null and for an absent key. A null, absent or empty array
        // yields an empty int array, so categoryIds is never null after parsing.
        if ((!jsonObject.isNull("category_ids")) && (jsonObject.getJSONArray("category_ids").length() != 0)) {

            JSONArray jsonArray = jsonObject.getJSONArray("category_ids");
            int[] nums = new int[jsonArray.length()];
            for (int j = 0; j < jsonArray.length(); j++) {
                // getInt also accepts numeric strings such as "5", and throws JSONException if an
                // entry is not a number.
                nums[j] = jsonArray.getInt(j);
            }
            content.categoryIds = nums;
        } else {
            content.categoryIds = new int[0];
        }
        content.title = jsonObject.getString("title");
        content.imageUrl = jsonObject.getString("image_url");
        content.body = jsonObject.getString("body");
        content.isHtmlEnabled = jsonObject.getBoolean("is_html_enabled");
        content.publishFrom = jsonObject.getString("publish_from");
        // Missing or non-boolean values default to false, unlike the list request, which requires
        // this key.
        content.isNewLabelDisplayed = jsonObject.optBoolean("is_new_label_displayed", false);

        response.content = content;

        return response;
    }
}
