/*
 * Fetches all prefectures in one GET with no parameters. Each entry of the prefectures array
 * becomes an AppboxStorePrefecture with code and name, in server order, and the list is wrapped in
 * its response object.
 */
package jp.quavalor.appbox.store.sdk.net;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.store.sdk.model.AppboxStorePrefecture;
import jp.quavalor.appbox.store.sdk.model.AppboxStorePrefectureListResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 都道府県のリストを取得するクラス
 */
public final class PrefectureListRequest extends BaseApiRequest {
	public PrefectureListRequest(Context context) {
		super(context);
		mUrl = "https://store.{appbox-api-domain}/capi/v1/prefectures";
	}

	@Override
	public final String onExecute() throws IOException {
		return get();
	}

	@Override
	public final Object onParseJson(Context context, String response) throws JSONException {
		ArrayList<AppboxStorePrefecture> prefectures = new ArrayList<AppboxStorePrefecture>();

		JSONObject json = new JSONObject(response);
		// A missing prefectures key throws, while an empty array gives an empty list.
		JSONArray jsonArray = json.getJSONArray("prefectures");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			AppboxStorePrefecture pref = new AppboxStorePrefecture();
			// A missing code or name throws JSONException and fails the whole list rather than
			// skipping that entry.
			pref.code = obj.getString("code");
			pref.name = obj.getString("name");
			prefectures.add(pref);
		}

		return new AppboxStorePrefectureListResponse(prefectures);
	}
}
