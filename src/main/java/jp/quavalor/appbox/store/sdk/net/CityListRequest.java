/*
 * Fetches the cities of one prefecture. The prefecture code goes into the URL path, each entry of
 * the reply's cities array becomes an AppboxStoreCity with code and name in server order, and the
 * list is wrapped in its response object.
 */
package jp.quavalor.appbox.store.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreCitiyListResponse;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreCity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 都道府県コードに対応する市区町村のリストを取得するクラス
 */
public final class CityListRequest extends BaseApiRequest {
	public CityListRequest(Context context, String prefectureCode) {
		super(context);
		// The code is placed in the path as given; a null code would become the text null in the
		// URL.
		mUrl = String.format(Locale.JAPAN, "https://store.{appbox-api-domain}/capi/v1/cities/%s", prefectureCode);
	}

	@Override
	public final String onExecute() throws IOException {
		return get();
	}

	@Override
	public final Object onParseJson(Context context, String response) throws JSONException {
		ArrayList<AppboxStoreCity> cities = new ArrayList<AppboxStoreCity>();

		JSONObject json = new JSONObject(response);
		JSONArray jsonArray = json.getJSONArray("cities");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			AppboxStoreCity city = new AppboxStoreCity();
			// getString throws JSONException when code or name is missing, so one incomplete entry
			// fails the whole parse instead of being skipped.
			city.code = obj.getString("code");
			city.name = obj.getString("name");
			cities.add(city);
		}

		return new AppboxStoreCitiyListResponse(cities);
	}
}
