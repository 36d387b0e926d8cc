/*
 * Loads the membercard menu list with a GET and turns each entry of the reply's menus array into
 * an AppboxMembercardMenu. onParseJson keeps the array order, so list positions follow the
 * server's order, and the order field is only copied, not used for sorting.
 */
package jp.quavalor.appbox.membercard.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardMenu;
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardMenuResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MenuRequest extends BaseApiRequest {
    public MenuRequest(Context context) {
        super(context);
        mUrl = "https://membercard.{appbox-api-domain}/capi/v1/menu";
    }

    @Override
    public final String onExecute() throws IOException {
        return get();
    }

    @Override
    public final Object onParseJson(Context context, String json) throws JSONException {
        AppboxMembercardMenuResponse response = new AppboxMembercardMenuResponse();
        ArrayList<AppboxMembercardMenu> menuList = new ArrayList<>();

        JSONObject jsonObject = new JSONObject(json);
        // getJSONArray throws when menus is missing, while an empty array yields an empty list
        // rather than null.
        JSONArray menus = jsonObject.getJSONArray("menus");

        for (int i = 0; i < menus.length(); i++) {
            JSONObject jsonParams = menus.getJSONObject(i);
            AppboxMembercardMenu menu = new AppboxMembercardMenu();
            // order, name and url are all required; one malformed entry throws JSONException and
            // discards the whole list.
            menu.order = jsonParams.getInt("order");
            menu.name = jsonParams.getString("name");
            menu.url = jsonParams.getString("url");

            menuList.add(menu);
        }
        response.menu = menuList;
        return response;
    }
}
