package jp.quavalor.appbox.marketing.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.Map;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.fcm.FcmMessageHandler;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxBroadcastManager;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxManager;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxSettingsManager;

/**
 * <p>This is the Application interface to the Appbox Marketing SDK. All callable functions handled by
 * the SDK are triggered by this class. It cannot be inherited, and each individual Method and
 * Constructor is <i>public</i> and <i>static</i>.</p>
 */
public final class AppboxMarketing {
	
	/**
	 * Constructor
	 */
	private AppboxMarketing() {}

	/**
	 * Returns that whether the Privacy Control is denied or not.
	 * @param context The application context.
	 * @return true: Denied <p>
	 *		false: Not applicable to the Privacy Control function or Already accepted.
	 */
	public static Boolean checkPrivacyControlDenied(final Context context) {
		// Returns a boxed Boolean taken from the stored consent state.
		return PrefsStore.needsPrivacyConsent(context);
	}

	/**
	 * This is the entry point for FCM downstream messages.
	 * @param context The Application Context.
	 * @param data FCM messages in <i>Map</i> format.
	 * @see Map
	 */
	public static void fcmMessageHandler(final Context context, final Map<String, String> data) {
		// Forwards the FCM data map unchanged to the SDK's message handler.
		FcmMessageHandler.handleFcmMessage(context, data);
	}
	
	/**
	 * Returns the status of the user's decision on the Privacy Control Dialog.
	 * @param context The application context.
	 * @return NotDetermined: Privacy Control is not still not executed. <p>
	 *         Accepted: The user accepted all Privacy Control listed functions. <p>
	 *         Denied: The user denied some or all the Privacy Control listed functions.
	 */
	public static AppboxPrivacyControlStatus getPrivacyControlStatus(final Context context) {
		return PrefsStore.getPrivacyControlStatus(context);
	}
	
	/**
	 * Returns the Appbox Marketing SDK version String.
	 * @return SDK version
	 */
	public static String getSdkVersion() {
		// The version is a fixed literal in code and must be edited by hand for each release.
		return "2.0.1";
	}

	/**
	 * Returns the Push Service Token.
	 * @param context The Application Context.
	 * @return Push Service Token
	 */
	public static String getToken(final Context context) {
		// Reads the token stored by setToken. No new token is fetched from Firebase here.
		return PrefsStore.getServerRegistrationId(context);
	}

	/**
	 * This should be called before any other Marketing functions.
	 * @param application The application.
	 */
	public static void init(final Application application) {
		// Keep this order: the manager is initialized before any broadcast receiver is registered.
		AppboxManager.initializeApplication(application);
		AppboxBroadcastManager.registerReceivers(application);
	}
	
	/**
	 * Sets Appbox Privacy Control flags.
	 * @param context The application context.
	 * @param privacyControlStatus Privacy Control's user decision.
	 * @param callback Completion callback. Callback function should be like mCallback = {result -> return;}.
	 * @see AppboxAsyncCallback
	 */
	public static void setPrivacyControlStatus(final Context context,
											   final AppboxPrivacyControlStatus privacyControlStatus,
											   final AppboxAsyncCallback<Boolean> callback) {
		// Completes through the callback, so the result is not known when this method returns.
		AppboxSettingsManager.setPrivacyControlStatus(context, privacyControlStatus, callback);
	}
	
	/**
	 * Sets the Push Service Token.
	 * @param context The application context.
	 * @param token Firebase Token
	 */
	public static void setToken(final Context context, final String token) {
		// The token is handed to the manager, which stores it for getToken.
		AppboxManager.setToken(context, token);
	}
	
	/**
	 * Shows the Information Opt-in Activity, the dialog for receiving 'Information Message'.
	 * @param activity The Activity which calls this dialog.
	 */
	public static void startInformationOptin(Activity activity) {
		AppboxManager.startInformationOptin(activity);
	}
	
	/**
	 * Shows the Location Opt-in Activity, the dialog for using Location services.
	 * @param activity The Activity which calls this dialog.
	 */
	public static void startLocationOptin(Activity activity) {
		AppboxManager.startLocationOptin(activity);
	}
	
	/**
	 * Shows the Push Opt-in Activity, the dialog for receiving 'Notification'.
	 * @param activity The Activity which calls this dialog.
	 */
	public static void startPushOptin(Activity activity) {
		AppboxManager.startPushOptin(activity);
	}
	
	/**
	 * Updates event data in the Appbox Marketing SDK.
	 * @param context The application context.
	 * @param eventName Event Name set at the Appbox Engage, should not be null.
	 * @param eventItems List of event item which consists of 'key', 'operator' and 'value'.
	 * @return true: Succeeded. <p>false: Failed.
	 */
	public static boolean trackEvent(final Context context, final String eventName, final List<AppboxEventItem> eventItems) {
		// The event name and items are checked before they are stored.
		return EventTracking.addEventItems(context, eventName, eventItems);
	}

    /**
     * Updates event data in the Appbox Marketing SDK without checking the eventName and eventItems.
     * @param context The application context.
     * @param eventName Event Name set at the Appbox Engage, should not be null.
     * @param eventItems List of event item which consists of 'key', 'operator' and 'value'.
     * @return true: Succeeded. <p>false: Failed.
     */
    public static boolean trackEventUnsafe(final Context context, final String eventName, final List<AppboxEventItem> eventItems) {
        // Same as trackEvent, but the true flag skips checking the event name and items.
        return EventTracking.addEventItems(context, eventName, eventItems, true);
    }

	/**
	 * This is used to determine if the Privacy Control setting is used in the application.
	 * @param context The application context.
	 * @return true: Privacy Control is used. <p>
	 *         false: Privacy Control is not used.
	 */
	public static boolean usesPrivacyControl(final Context context) {
		// Reads whether Privacy Control is used from the app's metadata, not from the stored user
		// decision.
		return MetaDataReader.usesPrivacyControl(context);
	}
}
