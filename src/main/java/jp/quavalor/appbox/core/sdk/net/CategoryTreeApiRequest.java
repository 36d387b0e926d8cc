/*
 * Fetches one category group as a nested tree and turns the JSON reply into model objects. The
 * constructor fills mUrl from the category list template, onExecute sends a GET to it, and
 * onParseJson reads the top-level "tree" array and hands each entry to getChildren, which builds a
 * node and recurses into its "children". A missing key or a wrong type makes the org.json getters
 * throw JSONException, so one bad node fails the whole parse.
 */
package jp.quavalor.appbox.core.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.model.AppboxCategoryTree;
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryTreeResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryTreeApiRequest extends BaseApiRequest<AppboxCategoryTreeResponse> {

    public CategoryTreeApiRequest(Context context, String group) {
        super(context);

        // The group is inserted as is and the type is fixed to "tree", so group "x" gives a URL
        // ending in "categories/x?type=tree".
        mUrl = String.format(
            Urls.CATEGORY_LIST_API_URL,
            group,
            "tree"
        );
    }

    @Override
    public String onExecute() throws IOException {
        return get();
    }

    @Override
    public AppboxCategoryTreeResponse onParseJson(Context context, String jsonResponseBody) throws JSONException {
        AppboxCategoryTreeResponse response = new AppboxCategoryTreeResponse();
        ArrayList<AppboxCategoryTree> categoryTree = new ArrayList<>();
        JSONArray json = new JSONObject(jsonResponseBody).getJSONArray("tree");
        for (int i = 0; i < json.length(); i++) {
            JSONObject obj = json.getJSONObject(i);
            AppboxCategoryTree tree = getChildren(obj);
            categoryTree.add(tree);
        }
        response.categoryTree = categoryTree;
        return response;
    }

    /**
     * Recursion depth equals the depth of the JSON tree; a node with an empty "children" array
     * gets an empty list, never null, and a node without the key throws.
     */
    public static AppboxCategoryTree getChildren(JSONObject json) throws JSONException{
        AppboxCategoryTree children = new AppboxCategoryTree();
        children.id = json.getInt("category_id");
        children.name = json.getString("name");
        children.parent = json.getInt("parent");
        children.order = json.getInt("order");
        children.children = new ArrayList<>();
        JSONArray nextChildrenArr = json.getJSONArray("children");
        if (nextChildrenArr.length() > 0) {
            for (int i = 0; i < nextChildrenArr.length(); i++) {
                JSONObject jsonObject = nextChildrenArr.getJSONObject(i);
                AppboxCategoryTree nextChildren = getChildren(jsonObject);
                children.children.add(nextChildren);
            }
        }

        return children;
    }
}
