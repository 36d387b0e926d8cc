/*
 * Fetches the details of one store by its numeric ID in the URL path and parses them leniently.
 * Top-level fields use opt calls or isNull checks, so missing values become defaults or null
 * instead of failing. Each entry in store_items still needs its label ID, label and type.
 */
package jp.quavalor.appbox.store.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetail;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetailItem;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetailResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店舗の詳細情報を取得するクラス
 */
public final class StoreDetailRequest extends BaseApiRequest {
	public StoreDetailRequest(Context context, int storeId) {
		super(context);
		// %d with Locale.JAPAN writes the ID in plain ASCII digits, e.g. 42 gives .../stores/42.
		mUrl = String.format(Locale.JAPAN, "https://store.{appbox-api-domain}/capi/v1/stores/%d", storeId);
	}

	@Override
	public final String onExecute() throws IOException {
		return get();
	}

	@Override
	public final Object onParseJson(Context context, String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		AppboxStoreDetail storeDetail = new AppboxStoreDetail();

		// optInt gives 0 when id is missing.
		storeDetail.storeId = json.optInt("id");

		ArrayList<Integer> categoryIdList = new ArrayList<Integer>();
		// A category_ids that is missing or null leaves an empty list rather than null, so callers
		// can loop over it without a null check.
		if (!json.isNull("category_ids")) {
			JSONArray categoryIds = json.getJSONArray("category_ids");
			if (categoryIds.length() != 0) {
				for (int i = 0; i < categoryIds.length(); i++) {
					categoryIdList.add(categoryIds.getInt(i));
				}
			}
		}
		storeDetail.categoryIds = categoryIdList;

		// optString gives an empty string for a missing name, while address, description and
		// image_url below become null.
		storeDetail.storeName = json.optString("name");
		storeDetail.address = json.isNull("address") ? null : json.getString("address");
		storeDetail.description = json.isNull("description") ? null : json.getString("description");
		storeDetail.imageUrl = json.isNull("image_url") ? null : json.getString("image_url");
		// optDouble gives NaN, not 0, when a coordinate is missing.
		storeDetail.latitude = json.optDouble("latitude");
		storeDetail.longitude = json.optDouble("longitude");

		ArrayList<AppboxStoreDetailItem> storeItemList = new ArrayList<AppboxStoreDetailItem>();
		if (!json.isNull("store_items")) {
			JSONArray storeItems = json.getJSONArray("store_items");
			if (storeItems.length() != 0) {
				for (int i = 0; i < storeItems.length(); i++) {
					JSONObject storeItem = storeItems.getJSONObject(i);
					AppboxStoreDetailItem item = new AppboxStoreDetailItem();
					// A missing store_itemlabel_id, label or type throws and fails the whole
					// detail parse.
					item.storeItemLabelId = storeItem.getInt("store_itemlabel_id");
					item.label = storeItem.getString("label");
					item.type = storeItem.getString("type");
					// value is optional and is left unset when it is missing or null.
					if (!storeItem.isNull("value"))
						item.value = storeItem.getString("value");
					storeItemList.add(item);
				}
			}
		}
		storeDetail.storeItems = storeItemList;

		return new AppboxStoreDetailResponse(storeDetail);
	}
}
