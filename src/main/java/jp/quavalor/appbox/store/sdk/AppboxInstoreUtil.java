package jp.quavalor.appbox.store.sdk;

import android.content.Context;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import jp.quavalor.appbox.store.sdk.manager.StoreLastTimeUtil;

/**
 * Utility class to manage in-store check behavior.
 */
public class AppboxInstoreUtil {

	/**
	 * Get the current GPS status.
	 *
	 * @param context context
	 * @return the GPS status. Enables: true, disabled: false
	 */
	public static Boolean isLocationEnabled(Context context) {
		// Only the GPS provider is checked, so network-based location alone counts as disabled.
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Check the last visit time.
	 *
	 * @param context context
	 * @param storeId store ID
	 * @return last visit time If the same as the current date, the true
	 */
	public static boolean isRevisiting(Context context, int storeId) {
		final Date currentDate = new Date();
		// The comparison is plain text, so it matches only if the stored date uses this same
		// pattern and the device's default time zone.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		final String todayDate = sdf.format(currentDate);
		// Keys are store IDs as decimal strings, e.g. 42 becomes "42". A store with no entry gives
		// null and therefore false.
		final String lastDate = StoreLastTimeUtil.loadLastTimes(context).get(String.valueOf(storeId));
		return lastDate != null && lastDate.equals(todayDate);
	}

	/**
	 * Update the visitor information for the store ID.
	 *
	 * @param context context
	 * @param storeId store ID
	 */
	public static void saveVisitingData(Context context, int storeId) {
		StoreLastTimeUtil.saveLastTime(context, storeId);
	}

	/**
	 * Get the visit information.
	 *
	 * @param context context
	 * @return Map (Currently, {store ID: last visit time})
	 */
	public static HashMap<String, String> getStoreVisitingDataMap(Context context) {
		return StoreLastTimeUtil.loadLastTimes(context);
	}
}
