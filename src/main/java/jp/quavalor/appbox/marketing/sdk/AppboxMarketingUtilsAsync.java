package jp.quavalor.appbox.marketing.sdk;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxQueryManager;

/**
 * <p>This is the Application interface to the Appbox Marketing SDK. All callable functions handled by
 * the SDK are triggered by this class. It cannot be inherited, and each individual Method and
 * Constructor is <i>public</i> and <i>static</i>.</p>
 */
public final class AppboxMarketingUtilsAsync {
	
	/**
	 * Constructor
	 */
	private AppboxMarketingUtilsAsync() {}
	
	/**
	 * Queries the number of Appbox messages that have not been read.
	 * @param context The application context.
	 * @param callback Completion callback. Callback function should be like mCallback = {num -> return;}.
	 */
	public static void getUnreadMessagesCount(final Context context, final AppboxAsyncCallback<Integer> callback){
		// The count is delivered through the callback instead of being returned.
		AppboxQueryManager.fetchUnreadCountAsync(context, callback);
	}
	
	/**
	 * Returns the <i>url</i> corresponding to <i>id</i>.
	 * @param context The application context.
	 * @param id MessageId
	 * @param callback Completion callback. Callback function should be like mCallback = {str -> return;}.
	 */
	public static void getUrlFromId(final Context context, final long id, final AppboxAsyncCallback<String> callback) {
		// The URL for the message id is delivered through the callback.
		AppboxQueryManager.fetchStringAsync(context, id, callback);
	}
	
	/**
	 * Updates the message information.
	 * @param context The application context.
	 * @param callback Completion callback. Callback function should be like mCallback = {result -> return;}.
	 */
	public static void updateMessages(final Context context, final AppboxAsyncCallback<Boolean> callback) {
		// The string "updateMessages" selects the operation. The callback receives its Boolean
		// result.
		AppboxQueryManager.hasValueAsync(context, "updateMessages", callback);
	}
}
