/*
 * Asks the server whether given coordinates lie inside a store, sending latitude and longitude as
 * query parameters on a GET. The JSON reply is mapped into an AppboxInstoreCheck, which is wrapped
 * in its response object.
 */
package jp.quavalor.appbox.store.sdk.net;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreCheck;
import jp.quavalor.appbox.store.sdk.model.AppboxInstoreCheckResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APPBOXの店舗サービスで現在地から「店舗内にいるか」を取得するためのクラス
 */
public final class InstoreCheckRequest extends BaseApiRequest {
	public InstoreCheckRequest(Context context, double latitude, double longitude) {
		super(context);

		String url = "https://instore.{appbox-api-domain}/capi/v1/instore/check";
		Uri.Builder builder = Uri.parse(url).buildUpon();

		// String.valueOf gives the plain double text, e.g. 35.5 becomes "35.5", and
		// appendQueryParameter URL-encodes it.
		builder.appendQueryParameter("latitude", String.valueOf(latitude));
		builder.appendQueryParameter("longitude", String.valueOf(longitude));
		mUrl = builder.build().toString();
	}

	@Override
	public final String onExecute() throws IOException {
		return get();
	}

	@Override
	public final Object onParseJson(Context context, String response) throws JSONException {
		JSONObject json = new JSONObject(response);

		AppboxInstoreCheck check = new AppboxInstoreCheck();
		// The two flags, is_use_dialog and display_type are required; if any is missing,
		// getBoolean or getString throws and the whole parse fails.
		check.isEnabled = json.getBoolean("is_enabled");
		check.isInStore = json.getBoolean("is_instore");
		check.isUseDialog = json.getBoolean("is_use_dialog");
		check.displayType = json.getString("display_type");
		// screen_code, url and store_id are optional: when they are missing or JSON null, the
		// fields keep whatever default AppboxInstoreCheck gives them.
		if (!json.isNull("screen_code")) {
			check.screenCode = json.getString("screen_code");
		}
		if (!json.isNull("url")) {
			check.url = json.getString("url");
		}
		if (!json.isNull("store_id")) {
			check.storeId = json.getInt("store_id");
		}

		return new AppboxInstoreCheckResponse(check);
	}
}
