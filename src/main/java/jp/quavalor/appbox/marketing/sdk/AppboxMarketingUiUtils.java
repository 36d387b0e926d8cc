package jp.quavalor.appbox.marketing.sdk;

import android.app.Activity;
import android.content.Context;

import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.DialogFactory;
import jp.quavalor.appbox.marketing.sdk.common.OptinDialogHost;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.data.AppboxInappMessage;
import jp.quavalor.appbox.marketing.sdk.data.AppboxMessage;
import jp.quavalor.appbox.marketing.sdk.event.EventAction;
import jp.quavalor.appbox.marketing.sdk.exception.InvalidArgumentException;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxNotificationManager;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxSettingsManager;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxUiManager;
import jp.quavalor.appbox.marketing.sdk.manager.SdkStatus;

/**
 * <p>This is the Application interface to the Appbox Marketing UI function which can be called via the Appbox Marketing SDK.
 * All callable functions handled by the Appbox Marketing UI classes are triggered by this class.
 * It cannot be inherited, and each individual Method and Constructor is <i>public</i> and <i>static</i>.</p>
 */
public final class AppboxMarketingUiUtils {
	
	/**
	 * Constructor
	 */
	private AppboxMarketingUiUtils() {}
	
	/**
	 * Cancel the Appbox push notification.
	 * @param context The application context.
	 */
	public static void clearNotification(final Context context) {
		// Cancels the default Appbox notification. The overload below cancels one notification by
		// id.
		AppboxNotificationManager.cancelDefault(context);
	}
	
	/**
	 * Cancel the specified Appbox push notification.
	 * @param context The application context.
	 * @param id notification id
	 */
	public static void clearNotification(final Context context, final long id) {
		AppboxNotificationManager.cancelNotification(context, id);
	}
	
	/**
	 * Open the main Activity of your Android App.
	 * @param activity The calling Activity.
	 */
	public static void goToMainActivity(final Activity activity){
		AppboxUiManager.openMainActivity(activity);
	}
	
	/**
	 * Opens the target URL of the message.
	 * @param context The application context.
	 * @param message AppboxMessage Object
	 * @throws InvalidArgumentException URL Scheme format is invalid.
	 */
	public static void openUrl(Context context, final AppboxMessage message) throws InvalidArgumentException {
		// The URL is validated before it is opened. An invalid scheme format throws
		// InvalidArgumentException to the caller.
		AppboxUiManager.validateAndOpenUrl(context, message);
	}
	
	/**
	 * Shows message list.
	 * @param context The application context.
	 */
	public static void showAppboxList(final Context context) {
		AppboxUiManager.openMessageList(context);
	}
	
	/**
	 * Shows Appbox settings.
	 * @param context The application context.
	 */
	public static void showAppboxSettings(final Context context) {
		AppboxUiManager.openSettings(context);
	}
	
	/**
	 * Shows Notification setting Activity for this Android OS device.
	 * @param context The application context.
	 */
	public static void showChannelNotificationSettings(final Context context) {
		AppboxSettingsManager.openNotificationSettings(context);
	}
	
	/**
	 * <p>Indicate the Inappmessage message.
	 * @param context The application context.
	 * @param message AppboxInappmessage object.
	 * @return Displaying result. 
	 */
	public static boolean showInappMessage(final Context context, final AppboxInappMessage message) {
		return EventAction.checkAndShow(context, message);
	}
	
	/**
	 * Displays message browsing Activity.
	 * @param context The application context.
	 * @param id Appbox message id.
	 */
	public static void showMessageView(final Context context, final long id){
		// Same as the three-argument overload, with parentId 0.
		AppboxUiManager.openMessageView(context, id, 0L);
	}
	
	/**
	 * Displays message browsing Activity.
	 * @param context The application context.
	 * @param id Appbox message id.
	 * @param parentId Appbox parent message id.
	 */
	public static void showMessageView(final Context context, final long id, final long parentId){
		AppboxUiManager.openMessageView(context, id, parentId);
	}
	
	/**
	 * Displays message browsing Activity.
	 * @param context The application context.
	 * @param message AppboxMessage object.
	 */
	public static void showMessageView(final Context context, final AppboxMessage message){
		// Shows the message from the object itself instead of looking it up by id.
		AppboxUiManager.showMessage(context, message);
	}
	
	/**
	 * Shows the Segment dialog. Nothing is shown without a push token or when the
	 * Privacy Control is denied.
	 * @param activity The calling Activity.
	 */
	public static void showSegmentDialog(final Activity activity) {
		// The push token is checked first. Without a token the method returns before anything is
		// written to the privacy control log.
		if (!SdkStatus.hasPushToken(activity))
			return;
		
		// Denied or undecided consent is logged and no dialog is shown.
		if (PrefsStore.needsPrivacyConsent(activity)) {
			PLog.FileLogger.writePrivacyControlLog(activity, "AppboxMarketingUiUtils showSegmentDialog");
			return;
		}
		
		// Apps targeting Marshmallow get the dialog attached to the Activity through
		// OptinDialogHost. Other apps get one from DialogFactory.
		if (AppboxUtils.targetsMarshmallow(activity))
			new OptinDialogHost().attachToActivity(activity, 4);
		else
			DialogFactory.createDialog(activity, 14);
	}
	
	/**
	 * Shows the Segmentation Activity.
	 * @param context The application context.
	 * @return Whether the Segmentation Activity could be shown.
	 */
	public static boolean showSegmentSettings(final Context context) {
		// Returns false when the Segmentation Activity could not be opened.
		return AppboxUiManager.openSegments(context);
	}
}
