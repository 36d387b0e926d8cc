package jp.quavalor.appbox.marketing.sdk;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.data.AppboxInappMessage;
import jp.quavalor.appbox.marketing.sdk.data.AppboxMessage;
import jp.quavalor.appbox.marketing.sdk.data.AppboxSegmentModel;
import jp.quavalor.appbox.marketing.sdk.device.LocationTracker;
import jp.quavalor.appbox.marketing.sdk.event.EventAction;
import jp.quavalor.appbox.marketing.sdk.manager.MessageManager;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxUiManager;

/**
 * <p>This is the Application interface to the Appbox Marketing SDK. All callable functions handled by
 * the SDK are triggered by this class. It cannot be inherited, and each individual Method and
 * Constructor is <i>public</i> and <i>static</i>.</p>
 */
public final class AppboxMarketingUtils {
	
	/**
	 * Constructor
	 */
	private AppboxMarketingUtils() {}
	
	/**
	 * Queries all registered messages.
	 * @param context The application context.
	 * @return {@link List#List() List<AppboxMessage>} List of all registered messages.
	 * @see AppboxMessage
	 */
	public static List<AppboxMessage> getAppboxAllMessages(final Context context){
		// false includes messages that are hidden from the message list. getAppboxMessages passes
		// true instead.
		return MessageManager.getAllMessages(context, false);
	}
	
	/**
	 * Queries all registered messages.
	 * @param context The application context.
	 * @param category To specify category, just set the category name.
	 * @return {@link List#List() List<AppboxMessage>} List of all registered messages.
	 * @see AppboxMessage
	 */
	public static List<AppboxMessage> getAppboxAllMessages(final Context context, final String category){
		// A single category is wrapped in a one-element array, which may hold null.
		final String categories[] = { category };
		return MessageManager.getMessages(context, categories, false);
	}
	
	/**
	 * Queries all registered messages.
	 * @param context The application context.
	 * @param category Array of the message categories.
	 * @return {@link List#List() List<AppboxMessage>} List of registered messages.
	 * @see AppboxMessage
	 */
	public static List<AppboxMessage> getAppboxAllMessages(final Context context, final String[] category){
		return MessageManager.getMessages(context, category, false);
	}
	
	/**
	 * Queries message by id.
	 * @param context The application context.
	 * @param id Message id set at Appbox
	 * @return AppboxMessage The query result.
	 * @see AppboxMessage
	 */
	public static AppboxMessage getAppboxMessage(final Context context, final long id){
		// Looks up a single message by its server id.
		return MessageManager.getMessage(context, id);
	}
	
	/**
	 * Queries all registered messages that are shown in the Appbox message list.
	 * @param context The application context.
	 * @return Cursor Resulting message list.
	 */
	public static Cursor getAppboxMessageCursor(final Context context){
		// Uses queryMessages, unlike the other cursor overloads, which call queryMessageCursor.
		return MessageManager.queryMessages(context, true);
	}
	
	/**
	 * Queries messages by the <i>category</i>.
	 * @param context The application context.
	 * @param category Category name.
	 * @return Cursor Resulting message list.
	 */
	public static Cursor getAppboxMessageCursor(final Context context, final String category){
		final String[] categorys = new String[1];
		categorys[0] = category;
		// Arguments are the categories, whether to return visible messages only (false), and true.
		return MessageManager.queryMessageCursor(context, categorys, false, true);
	}
	
	/**
	 * Queries messages by the <i>category</i>.
	 * @param context The application context.
	 * @param category Category name.
	 * @param areVisible If only <i>visible</i> messages should be returned, set true.
	 * @return Cursor Resulting message list.
	 */
	public static Cursor getAppboxMessageCursor(final Context context, final String category, final boolean areVisible){
		final String[] categorys = new String[1];
		categorys[0] = category;
		return MessageManager.queryMessageCursor(context, categorys, areVisible, true);
	}
	
	/**
	 * Queries all registered messages.
	 * @param context The application context.
	 * @param areVisible If only <i>visible</i> messages should be returned, set true.
	 * @return Cursor Resulting message list.
	 */
	public static Cursor getAppboxMessageCursor(final Context context, final boolean areVisible){
		// Passes a null category array, unlike the single-category overloads, which always pass a
		// one-element array.
		return MessageManager.queryMessageCursor(context, null, areVisible, true);
	}
	
	/**
	 * Queries all registered messages.
	 * @param context The application context.
	 * @param category Array of the message categories.
	 * @return query result cursor.
	 */
	public static Cursor getAppboxMessageCursor(final Context context, final String[] category){
		return MessageManager.queryMessageCursor(context, category, false, true);
	}
	
	/**
	 * Queries all registered messages.
	 * @param context The application context.
	 * @param category Array of the message categories.
	 * @param areVisible If only <i>visible</i> messages should be returned, set true.
	 * @return query result cursor.
	 */
	public static Cursor getAppboxMessageCursor(final Context context, final String[] category, final boolean areVisible){
		return MessageManager.queryMessageCursor(context, category, areVisible, true);
	}
	
	/**
	 * Queries all registered messages that are shown in the Appbox message list.
	 * @param context The application context.
	 * @return {@link List#List() List<AppboxMessage>} List of all shown in message list.
	 * @see AppboxMessage
	 */
	public static List<AppboxMessage> getAppboxMessages(final Context context){
		// true limits the result to messages shown in the message list. getAppboxAllMessages
		// passes false.
		return MessageManager.getAllMessages(context, true);
	}
	
	/**
	 * Queries messages by the <i>category</i> which shows in the Appbox message list.
	 * @param context The application context.
	 * @param category To specify category, just set the category name.
	 * @return {@link List#List() List<AppboxMessage>} List of messages.
	 * @see AppboxMessage
	 */
	public static List<AppboxMessage> getAppboxMessages( final Context context, final String category) {
		final String[] categorys = new String[1];
		categorys[0] = category;
		return MessageManager.getMessages(context, categorys, true);
	}
	
	/**
	 * Queries messages by the <i>category</i> which shows in the Appbox message list.
	 * @param context The application context.
	 * @param category Array of the message categories.
	 * @return {@link List#List() List<AppboxMessage>} List of messages.
	 * @see AppboxMessage
	 */
	public static List<AppboxMessage> getAppboxMessages(final Context context, final String category[]){
		return MessageManager.getMessages(context, category, true);
	}
	
	/**
	 * Returns how much time has passed since <i>sent</i> as a friendly text.
	 * @param context The application context.
	 * @param sent date value.
	 * @return Friendly time text.
	 */
	public static String getFriendlyTime(final Context context, final long sent) {
		// The text is relative to the current time, so the same sent value reads differently
		// later.
		return AppboxUtils.getRelativeTime(context, sent);
	}

    /**
     * Returns the latest location.
     * @param context The application Context
     * @return The latest location.
     */
    public static Location getLatestLocation(final Context context) {
        // May return the last location recorded by the tracker rather than a fresh fix.
        return LocationTracker.getLastLocation(context);
    }

	/**
	 * This is the Segmentation data. Each Segmentation is made up of key/value pairs.
	 * @param context The application context.
	 * @return Segmentation data.
	 */
	public static ArrayList<HashMap<String,String>> getSegments(final Context context) {
		// false leaves out the segment values the user has not selected. getSegmentsAll passes
		// true.
		return AppboxUiManager.getSegments(context, false);
	}

	/**
	 * This is the Segmentation data. This is same as {@link #getSegments(Context)} but it contains user's unselected segment setting value.
	 * @param context The application context.
	 * @return Segmentation data.
	 */
	public static ArrayList<HashMap<String,String>> getSegmentsAll(final Context context){
		return AppboxUiManager.getSegments(context, true);

	}

	/**
	 * This is the Segmentation data. The format is an AppboxSegmentModel object.
	 * @param context The application context.
	 * @return SegmentModel, the segment data and the datatypes.
	 * @see {@link AppboxSegmentModel}
	 */
	public static AppboxSegmentModel getSegmentsAsModel(final Context context){
		return AppboxUiManager.getSegmentModel(context);
	}

	/**
	 * Queries the number of Appbox messages that have not been read.
	 * @param context The application context.
	 * @return unread messages count
	 */
	public static int getUnreadMessagesCount(final Context context){
		// A synchronous query. AppboxMarketingUtilsAsync offers a callback version.
		return MessageManager.getUnreadCount(context);
	}
	
	/**
	 * Increases the number of Inappmessages by {@link AppboxInappMessage#conditionId}.
	 * @param context The application context.
	 * @param message AppboxInappmessage object.
	 */
	public static void incrementInappMessageCount(final Context context, final AppboxInappMessage message){
		// The message must not be null, because its conditionId is read directly.
		EventAction.incrementCounts(context, message.conditionId);
	}
	
	/**
	 * Sets Icon image.
	 * @param context The application context.
	 * @param icon Image view
	 * @param url Icon image url.
	 */
	public static void setIcon(final Context context, final ImageView icon, String url) {
		AppboxUtils.loadIcon(context, icon, url);
	}
	
	/**
	 * Uploads the Segmentation values.
	 * @param context The application context.
	 * @param segmentList The list of Segment items selected by the user.
	 * @return The upload result.
	 * @see #getSegments(Context)
	 */
	public static boolean setSegments(final Context context, final HashMap<String, String[]> segmentList) {
		// The map goes from segment key to the selected values for that key.
		return AppboxUiManager.uploadSegments(context, segmentList);
	}
	
	/**
	 * Update the <i>read</i> flag of the message.
	 * @param context The application context.
	 * @param id MessageId
	 * @return The update result.
	 */
	public static boolean updateReadFlag(final Context context, final long id){
		return MessageManager.markAsRead(context, id);
	}
	
	/**
	 * Update the <i>visible</i> flag of the messages.
	 * @param context The application context.
	 * @param messageCursor Query result Cursor of the call of {@link #getAppboxMessageCursor}
	 * @param visibles The deleted item becomes <i>false</i>. e.g.[<i>false</i>, <i>true</i>, <i>true</i>, <i>false</i> ...]
	 * @return The update result.
	 */
	public static boolean updateVisible(final Context context, final Cursor messageCursor, final boolean[] visibles){
		// visibles is applied to the rows of messageCursor in order, so it should come from
		// getAppboxMessageCursor and match its row count.
		return MessageManager.updateVisibility(context, messageCursor, visibles);
	}
}
