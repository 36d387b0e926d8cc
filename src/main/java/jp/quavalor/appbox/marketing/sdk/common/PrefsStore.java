/*
 * Wraps the app's SharedPreferences with typed getters and setters for SDK state such as enable
 * flags, registration ids, alarm times and privacy consent status. The preferences object and a
 * single Editor are cached in static fields on first use, so each put method here goes through the
 * same Editor and writes synchronously with commit. Getters catch type-mismatch exceptions and
 * return a default or null. The server registration id is withheld while privacy consent is
 * required but not accepted.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.marketing.sdk.AppboxPrivacyControlStatus;

public final class PrefsStore {
	public static final String ENABLED = "appbox_enabled";
	public static final String KEY_GET_INFO_ALARM_TIME = "appbox_getinfo_alarm_time";
	public static final String KEY_LOCATION_ALARM_TIME = "appbox_location_alarm_time";
	public static final String KEY_LOCATION_REQUEST_TIME = "appbox_location_request_time";
	public static final String KEY_MESSAGES_RECEIVED = "appbox_messages_received";
	public static final String KEY_PRIVACY_STATUS = "appbox_privacy_control";
	public static final String KEY_REGISTRATION_ID = "appbox_registration_id";
	public static final String KEY_SERVER_REGISTERED_ID = "appbox_server_registered_id";
	public static final String KEY_USER_ID = "appbox_user_id";
	public static final String LOCATION_ENABLED = "appbox_location_enabled";
	/**
	 * Cached from the first context passed in; later calls do not use their context to look it up.
	 */
	private static SharedPreferences prefs;
	/**
	 * Created once from prefs and reused by putInt, putLong, putString and putBoolean.
	 */
	private static SharedPreferences.Editor editor;
	
	public static Boolean needsPrivacyConsent(Context context) {
		// Consent is needed only when privacy control is on in the meta data and the stored status
		// is anything other than Accepted; reading the status may itself store one.
		return MetaDataReader.usesPrivacyControl(context) &&
				PrefsStore.getPrivacyControlStatus(context) != AppboxPrivacyControlStatus.Accepted;
	}
	
	/**
	 * Returns null, not defaultValue, when the stored value has another type.
	 */
	public static String getString(Context context, String key, String defaultValue){
		SharedPreferences prefs = getPrefs(context);
		try {
			return prefs.getString(key, defaultValue);
		} catch (Exception ex) {
			return null;
		}
	}
	
	public static void setGetInfoAlarmTime(Context context, long time){
		putLong(context, KEY_GET_INFO_ALARM_TIME, time);
	}
	
	public static void putInt(Context context, String key, int value){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putInt(key, value);
		// commit writes to disk before returning; its boolean result is ignored here and in the
		// other put methods.
		editor.commit();
	}
	
	public static void putLong(Context context, String key, long time){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putLong(key, time);
		editor.commit();
	}
	
	public static void setLocationEnabled(Context context, boolean b){
		putBoolean(context, LOCATION_ENABLED, b);
	}
	
	public static boolean containsKey(Context context, String key) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.contains(key);
	}
	
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = getPrefs(context);
		try {
			// A stored value of another type yields defaultValue instead of throwing.
			return prefs.getBoolean(key, defaultValue);
		} catch (Exception ex) {
			return defaultValue;
		}
	}
	
	public static SharedPreferences.Editor getEditor(Context context) {
		if (editor == null)
			editor = getPrefs(context).edit();
		return editor;
	}
	
	public static void setLocationAlarmTime(Context context, long time){
		putLong(context, KEY_LOCATION_ALARM_TIME, time);
	}

	public static void putString(Context context, String key, String value){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void putBoolean(Context context, String key, boolean value){
		SharedPreferences.Editor editor = getEditor(context);
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void setMessagesReceived(Context context, boolean b){
		putBoolean(context, KEY_MESSAGES_RECEIVED, b);
	}
	
	public static boolean getBooleanOrFalse(Context context, String key){
		SharedPreferences prefs = getPrefs(context);
		try {
			return prefs.getBoolean(key, false);
		} catch (Exception ex) {
			return false;
		}
	}

	public static int getInt(Context context, String key){
		SharedPreferences prefs = getPrefs(context);
		try {
			// Missing and mistyped values both read as 0, so 0 does not tell a stored zero from an
			// absent key.
			return prefs.getInt(key, 0);
		} catch (Exception ex) {
			return 0;
		}
	}
	
	public static SharedPreferences getPrefs(Context context){
		if(prefs == null){
			prefs = AppboxCoreUtil.getPreference(context);
		}
		return prefs;
	}
	
	public static void setEnabled(Context context, boolean b){
		putBoolean(context, ENABLED, b);
	}
	
	public static void setLocationRequestTime(Context context, long time){
		putLong(context, KEY_LOCATION_REQUEST_TIME, time);
	}
	
	public static long getLong(Context context, String key){
		SharedPreferences prefs = getPrefs(context);
		try {
			// Missing or mistyped entries read as 0, so the alarm and request times are 0 until
			// first set.
			return prefs.getLong(key, 0);
		} catch (Exception ex) {
			return 0;
		}
	}

	public static String getRegistrationId(Context context){
		return getStringOrNull(context, KEY_REGISTRATION_ID);
	}
	
	public static long getLocationAlarmTime(Context context){
		return getLong(context, KEY_LOCATION_ALARM_TIME);
	}
	
	public static String getStringOrNull(Context context, String key){
		SharedPreferences prefs = getPrefs(context);
		try {
			return prefs.getString(key, null);
		} catch (Exception ex) {
			return null;
		}
	}
	
	public static int getLocationIntervalMillis(Context context){
		// The value is in minutes, with a string resource as the default. For example, "10" gives
		// 10*60*1000 = 600000 ms, while a non-number, or null from a mistyped entry, gives the
		// 300000 ms fallback. Values above 35791 minutes overflow the int product.
		String str = getString(context, "appbox_location_interval", AppboxUtils.getStringResource(context, "appbox_location_interval_default"));
		try {
			 int min = Integer.parseInt(str);
			 return min * 60 * 1000;
		} catch(NumberFormatException e) {
			return 5 * 60 * 1000;
		}
	}
	
	public static void setRegistrationId(Context context, String registrationId){
		putString(context, KEY_REGISTRATION_ID, registrationId);
	}
	
	public static long getLocationRequestTime(Context context) {
		return getLong(context, KEY_LOCATION_REQUEST_TIME);
	}
	
	public static void setServerRegisteredId(Context context, String registeredId){
		putString(context, KEY_SERVER_REGISTERED_ID, registeredId);
	}
	
	/*
	 * 同意状況を取得する
	 */
	public static AppboxPrivacyControlStatus getPrivacyControlStatus(Context context) {
		// The stored int is compared with each status's getInt(). With no match or no key, the
		// status is derived (NotDetermined without a user id, Accepted with one) and stored as its
		// ordinal().
		if (PrefsStore.containsKey(context, KEY_PRIVACY_STATUS)) {
			for(AppboxPrivacyControlStatus type : AppboxPrivacyControlStatus.values()) {
				if (type.getInt() == PrefsStore.getInt(context, KEY_PRIVACY_STATUS)) {
					return type;
				}
			}
		}
		AppboxPrivacyControlStatus status;
		if (PrefsStore.getUserId(context) == null) {
			status = AppboxPrivacyControlStatus.NotDetermined;
		} else {
			status = AppboxPrivacyControlStatus.Accepted;
		}
		putInt(context, KEY_PRIVACY_STATUS, status.ordinal());
		return status;
	}
	
	public static String getServerRegistrationId(Context context){
		// While consent is needed, this returns null and writes the refusal to the privacy file
		// log.
		if (needsPrivacyConsent(context)) {
			PLog.FileLogger.writePrivacyControlLog(context, "Prefs getServerRegistrationId null");
			return null;
		}
		return getStringOrNull(context, KEY_SERVER_REGISTERED_ID);
	}
	
	public static String getUserId(Context context){
		return getStringOrNull(context, KEY_USER_ID);
	}

	public static boolean isLocationEnabled(Context context) {
		return getBooleanOrFalse(context, LOCATION_ENABLED);
	}

	public static boolean isMessagesReceived(Context context) {
		return getBooleanOrFalse(context, KEY_MESSAGES_RECEIVED);
	}

	public static boolean isEnabled(Context context) {
		return getBooleanOrFalse(context, ENABLED);
	}

	public static boolean isServerRegistered(Context context) {
		// Registered means a core user id exists and the server id equals the local registration
		// id; a null server id, including one withheld for consent, gives false.
		String userId = AppboxCore.getUserId(context);
		if (userId == null){
			return false;
		} else {
			String registeredID = getServerRegistrationId(context);
			return registeredID == null ? false : registeredID.equals(getRegistrationId(context));
		}
	}

	public static boolean isRegistrationSynced(Context context) {
		final String userId = AppboxCore.getUserId(context);
		// Unlike isServerRegistered, TextUtils.equals treats two nulls as equal. With a user id
		// but both ids null, for example consent withholding the server id and no registration id
		// saved, this returns true.
		if (userId != null && TextUtils.equals(PrefsStore.getRegistrationId(context), PrefsStore.getServerRegistrationId(context))) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean usesAnalytics(Context context) {
		return MetaDataReader.isMetaFlagEnabled(context, "APPBOX_USES_ANALYTICS");
	}
}
