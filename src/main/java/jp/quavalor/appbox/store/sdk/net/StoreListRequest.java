/*
 * Fetches a page of stores by GET. It turns AppboxStoreListApiParameters into query parameters and
 * parses the reply into an AppboxStoreList holding the server's offset, limit and store entries.
 */
package jp.quavalor.appbox.store.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.core.sdk.net.BaseRequestParameters;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreList;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListApiParameters;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店舗リストを取得するクラス
 */
public final class StoreListRequest extends BaseApiRequest {
	public StoreListRequest(Context context, AppboxStoreListApiParameters appboxParams) {
		super(context);

		String url = "https://store.{appbox-api-domain}/capi/v1/stores";
		Uri.Builder builder = Uri.parse(url).buildUpon();

		// Parameters are added in the order toQueryList returns them, and appendQueryParameter
		// URL-encodes each value.
		for (BaseRequestParameters.Query query: appboxParams.toQueryList()) {
			builder.appendQueryParameter(query.getKey(), query.getValue());
		}

		mUrl = builder.build().toString();
	}

	@Override
	public final String onExecute() throws IOException {
		return get();
	}

	@Override
	public final Object onParseJson(Context context, String response) throws JSONException {
		JSONObject json = new JSONObject(response);

		AppboxStoreList result = new AppboxStoreList();

		// offset and limit are required and throw if missing, while the fields of each store below
		// are lenient.
		result.offset = json.getInt("offset");
		result.limit = json.getInt("limit");

		// An empty stores array gives an empty list.
		JSONArray jsonArray = json.getJSONArray("stores");
		ArrayList<AppboxStoreListData> storeList = new ArrayList<AppboxStoreListData>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			AppboxStoreListData storeData = new AppboxStoreListData();
			// A missing id gives 0, a missing name or address gives an empty string, and a missing
			// coordinate gives NaN, so no entry is dropped for a missing field.
			storeData.id = obj.optInt("id");
			storeData.name = obj.optString("name");
			storeData.latitude = obj.optDouble("latitude");
			storeData.longitude = obj.optDouble("longitude");
			// thumbnail_image_url is the only store field mapped to null when it is missing or
			// JSON null.
			storeData.thumbnailImageUrl = obj.isNull("thumbnail_image_url") ? null : obj.getString("thumbnail_image_url");
			storeData.address = obj.optString("address");
			storeList.add(storeData);
		}
		result.storeList = storeList;

		return new AppboxStoreListResponse(result);
	}
}
