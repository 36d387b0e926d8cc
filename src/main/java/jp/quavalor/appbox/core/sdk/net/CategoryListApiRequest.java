/*
 * Fetches the category list for a filter with a GET request and builds an
 * AppboxCategoryListResponse from the JSON array under list. The constructor fixes the URL with
 * the domain placeholder, which execute fills in before get runs.
 */
package jp.quavalor.appbox.core.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.model.AppboxCategory;
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * カテゴリ情報格納のレスポンスを元に
 * AppboxCategory 配列の生成を行うクラスです。
 */
public class CategoryListApiRequest extends BaseApiRequest<AppboxCategoryListResponse> {
    public CategoryListApiRequest(Context context, String filterString) {
        super(context);

        mUrl = String.format("https://category.{appbox-api-domain}/capi/v1/categories/%s?type=%s", filterString, "list");
    }

    @Override
    public String onExecute() throws IOException {
        return get();
    }

    @Override
    public AppboxCategoryListResponse onParseJson(Context context, String responseText) throws JSONException {
        AppboxCategoryListResponse ret = new AppboxCategoryListResponse();
        final ArrayList<AppboxCategory> categoryList = new ArrayList<>();

        JSONObject responseJson = new JSONObject(responseText);
        // Every key is read with a get method, so a missing list, a missing field or a wrong type
        // throws JSONException and aborts the whole parse instead of skipping one entry. An empty
        // array yields an empty categoryList that is not null.
        final JSONArray categories = responseJson.getJSONArray("list");
        for (int i=0; i<categories.length(); i++) {
            final JSONObject category = categories.getJSONObject(i);
            final AppboxCategory appCategory = new AppboxCategory();
            appCategory.id = category.getInt("category_id");
            appCategory.name = category.getString("name");

            appCategory.moduleName = category.getString("module_name");

            // 階層化されている場合に表す親のカテゴリID
            appCategory.parent = category.getInt("parent");
            appCategory.order = category.getInt("order");
            categoryList.add(appCategory);
        }
        ret.categoryList = categoryList;
        return ret;
    }
}
