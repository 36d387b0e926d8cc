/*
 * Fetches several stores by ID in one GET and returns them as generic AppboxCommonListItem rows.
 * Name is mapped to title and address to headline, so the stores fit the shared list format.
 */
package jp.quavalor.appbox.store.sdk.net;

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

/**
 * 指定したIDの店舗情報を取得するクラス
 */
public final class StoreBatchRequest extends BaseApiRequest {
	public StoreBatchRequest(Context context, String[] objectIds) {
		super(context);

		String url = "https://store.{appbox-api-domain}/capi/v1/stores";
		Uri.Builder builder = Uri.parse(url).buildUpon();

		// Each ID becomes its own repeated ids parameter, e.g. {"3","7"} gives ?ids=3&ids=7; an
		// empty array sends no ids parameter at all.
		for (String id : objectIds) {
			builder.appendQueryParameter("ids", id);
		}

		mUrl = builder.build().toString();
	}

	@Override
	public final String onExecute() throws IOException {
		return get();
	}

	@Override
	public final Object onParseJson(Context context, String response) throws JSONException {
		AppboxCommonListResponse createdResponse = new AppboxCommonListResponse();

		ArrayList<AppboxCommonListItem> list = new ArrayList<AppboxCommonListItem>();
		JSONObject json = new JSONObject(response);
		JSONArray jsonArray = json.getJSONArray("stores");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			AppboxCommonListItem item = new AppboxCommonListItem();
			// The numeric id is turned back into a string to fill objectId. id, name, address and
			// thumbnail_image_url are all required, so a store missing any of them fails the whole
			// parse.
			item.objectId = String.valueOf(obj.getInt("id"));
			item.title = obj.getString("name");
			item.headline = obj.getString("address");
			item.thumbnailImageUrl = obj.getString("thumbnail_image_url");
			list.add(item);
		}
		createdResponse.commonList = list;

		return createdResponse;
	}
}
