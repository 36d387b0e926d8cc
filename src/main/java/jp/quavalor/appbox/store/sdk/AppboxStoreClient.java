package jp.quavalor.appbox.store.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.store.sdk.db.SearchHistoryDbHelper;
import jp.quavalor.appbox.store.sdk.entity.AppboxStoreSearchHistory;
import jp.quavalor.appbox.store.sdk.manager.StoreDetailFavoriteChecker;
import jp.quavalor.appbox.store.sdk.manager.StoreFavoriteUtil;
import jp.quavalor.appbox.store.sdk.manager.StoreListFavoriteChecker;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreCitiyListResponse;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetailResponse;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListApiParameters;
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListResponse;
import jp.quavalor.appbox.store.sdk.model.AppboxStorePrefectureListResponse;
import jp.quavalor.appbox.store.sdk.net.CityListRequest;
import jp.quavalor.appbox.store.sdk.net.PrefectureListRequest;
import jp.quavalor.appbox.store.sdk.net.StoreBatchRequest;
import jp.quavalor.appbox.store.sdk.net.StoreDetailRequest;
import jp.quavalor.appbox.store.sdk.net.StoreListRequest;

/**
 * Appbox Store SDK Pass to perform the search location information. List information:.<br/>
 * Have get from the server location information by using. <br/>
 * By using searchHistory has the function to save, it is possible to read from DB.
 */
public final class AppboxStoreClient {

	/**
	 * Returns the version of the SDK.
	 * @return version of the SDK
	 */
	public static String getSdkVersion() {
		return "2.0.0";
	}

	/**
	 * Get a list of the prefecture you specified.
	 *
	 * @param context the context
	 * @param callback the callback
	 */
	public static void getPrefectureList(final Context context, final AppboxAsyncCallback<AppboxStorePrefectureListResponse> callback) {
		final PrefectureListRequest request = new PrefectureListRequest(context);
		AppboxClient.execute(request, callback);
	}

	/**
	 * Get a list of cities that belong to the prefecture specified.
	 *
	 * @param context the context
	 * @param prefectureCd prefecture code
	 * @param callback the callback
	 */
	public static void getCityList(final Context context, final String prefectureCd, final AppboxAsyncCallback<AppboxStoreCitiyListResponse> callback) {
		final CityListRequest request = new CityListRequest(context, prefectureCd);
		AppboxClient.execute(request, callback);
	}

	/**
	 * Get the common lists of the specified types.
	 *
	 * @param context the context
	 * @param type type of the division
	 * @param callback the callback
	 */
	public static void getCommonList(final Context context, final String[] type, final AppboxAsyncCallback<AppboxCommonListResponse> callback) {
		final StoreBatchRequest request = new StoreBatchRequest(context, type);
		AppboxClient.execute(request, callback);
	}

	/**
	 * Get the details of the information.
	 *
	 * @param context the context
	 * @param id information identification ID
	 * @param callback the callback
	 */
	public static void getStoreDetail(final Context context, int id, final AppboxAsyncCallback<AppboxStoreDetailResponse> callback) {
		// With favorites enabled, the caller's callback is wrapped in StoreDetailFavoriteChecker.
		// Otherwise it receives the response directly.
		if (StoreFavoriteUtil.isFavoriteSdkEnabled(context)) {
			final StoreDetailRequest request = new StoreDetailRequest(context, id);
			AppboxClient.execute(request, new StoreDetailFavoriteChecker(context, callback));
		} else {
			final StoreDetailRequest request = new StoreDetailRequest(context, id);
			AppboxClient.execute(request, callback);
		}
	}

	/**
	 * Get a list of information matching the parameters.
	 *
	 * @param context the context
	 * @param parameters information acquisition API data
	 * @param callback the callback
	 */
	public static void getStoreList(final Context context, final AppboxStoreListApiParameters parameters, final AppboxAsyncCallback<AppboxStoreListResponse> callback) {
		// This follows the same rule as getStoreDetail: the callback is wrapped in
		// StoreListFavoriteChecker only when favorites are enabled.
		if (StoreFavoriteUtil.isFavoriteSdkEnabled(context)) {
			final StoreListRequest request = new StoreListRequest(context, parameters);
			final StoreListFavoriteChecker checker = new StoreListFavoriteChecker(context, callback);
			AppboxClient.execute(request, checker);
		} else {
			final StoreListRequest request = new StoreListRequest(context, parameters);
			AppboxClient.execute(request, callback);
		}
	}

	/**
	 * Check the favorite information registered in the to <specified ID>, to return the result via the callback.
	 *
	 * @param context the context
	 * @param id the information identification ID
	 * @param callback the callback
	 */
	public static void checkFavoriteStatus(final Context context, int id, final AppboxAsyncCallback<Boolean> callback) {
		StoreFavoriteUtil.checkFavoriteStore(context, id, callback);
	}


	/**
	 * Save the search history.
	 *
	 * @param context the context
	 * @param entry entity
	 */
	public static void saveSearchHistory(final Context context, final AppboxStoreSearchHistory entry) {
		final SearchHistoryDbHelper helper = new SearchHistoryDbHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();
		try {
		String where_ = "";
		String[] param = {};
		// typeOf throws IllegalArgumentException if type is not a Type name, and
		// NullPointerException if it is null.
		switch (entry.typeOf()) {
			case PREFECTURE:
				// Deleting the earlier row with the same type and key first moves a repeated
				// search to the top instead of storing it twice.
				where_ = "type=? AND prefecture_code=?";
				param = new String[]{ entry.type, entry.prefectureCode };
				break;
			case CITY:
				// City entries are matched by city code alone, and the prefecture is not compared.
				where_ = "type=? AND city_code=?";
				param = new String[]{ entry.type, entry.cityCode };
				break;
			case KEYWORD:
				where_ = "type=? AND keyword=?";
				param = new String[]{ entry.type, entry.keyword };
				break;
			default:
				break;
		}
		// A null code or keyword cannot be bound as an argument, so this delete throws for such an
		// entry.
		db.delete("SEARCH_HISTORY", where_, param);
		final ContentValues values = new ContentValues();
		values.put("city_code", entry.cityCode);
		values.put("city_name", entry.cityName);
		values.put("prefecture_code", entry.prefectureCode);
		values.put("prefecture_name", entry.prefectureName);
		values.put("keyword", entry.keyword);
		values.put("type", entry.type);
		// With AUTOINCREMENT, each new row gets a higher _id than any earlier row, so _id order is
		// insertion order.
		db.insert("SEARCH_HISTORY", null, values);
		// This keeps only the 10 highest _id values. For example, the 11th insert removes the
		// oldest row.
		db.execSQL("DELETE FROM SEARCH_HISTORY " +
				"WHERE _id NOT IN (SELECT _id FROM SEARCH_HISTORY ORDER BY _id DESC LIMIT 10 )");
		} finally {
			helper.close();
		}
	}
}
