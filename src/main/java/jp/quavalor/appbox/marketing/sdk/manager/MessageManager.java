/*
 * Reads and updates the SDK's locally stored messages through the content provider at
 * MessageContract.getMessagesUri. The query helpers build raw selection and sort strings, so the
 * category filter, the visibility filter and the row cap are all composed as SQL text. getMessages
 * and getMessage then copy cursor columns into AppboxMessage objects and close the cursor. Network
 * access goes through MessageListRequest in fetchInfoList, and writes to the read and visible
 * flags are delegated to AppboxMessageProvider.
 */
package jp.quavalor.appbox.marketing.sdk.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.AppboxMessageProvider;
import jp.quavalor.appbox.marketing.sdk.common.MessageContract;
import jp.quavalor.appbox.marketing.sdk.data.AppboxMessage;
import jp.quavalor.appbox.marketing.sdk.net.MessageListRequest;

import org.json.JSONArray;
import org.json.JSONException;

public final class MessageManager {
	public static int getUnreadCount(Context context) {
		String userId = AppboxCore.getUserId(context);
		// Returns -1 rather than 0 when there is no user id or the SDK is inactive, so callers can
		// tell an unknown count from nothing unread; a null cursor yields 0.
		if (TextUtils.isEmpty(userId) || !AppboxManager.isActive(context)) {
			return -1;
		}
		int unreadCount = 0;
		String[] projection = null;
		Uri uri = MessageContract.getMessagesUri(context);
		String selection = "read=0";
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(uri, projection, selection, null, null);
		if (cursor != null) {
			unreadCount = cursor.getCount();
			cursor.close();
		}
		return unreadCount;
	}

	public static Cursor queryMessages(Context context, boolean considerMaxMessage) {
		String[] category = null;
		boolean excludeExpired = false;
		// Includes every category and expired messages; only the row cap is optional.
		return MessageManager.queryMessageCursor(context, category, excludeExpired, considerMaxMessage);
	}

	/**
	 * The caller owns the returned cursor, which may be null, and must close it.
	 */
	public static Cursor queryMessageCursor(Context context, String[] category, boolean excludeExpired, boolean considerMaxMessage) {
		Uri uri = MessageContract.getMessagesUri(context);
		String selection = null;
		if (category != null) {
			StringBuilder categorySelection = new StringBuilder();
			categorySelection.append("category IN (");
			// Each category is quoted by sqlEscapeString and separated by commas, so {"news",
			// "sale"} gives category IN ('news','sale').
			for (int i = 0; i < category.length; ++i) {
				categorySelection.append(DatabaseUtils.sqlEscapeString(category[i]));
				if (i >= category.length - 1) continue;
				categorySelection.append(",");
			}
			categorySelection.append(")");
			selection = categorySelection.toString();
		}
		if (excludeExpired) {
			// Joined to any category filter, for example category IN ('news') and visible='1'.
			selection = (selection != null ? selection + " and " : "") + "visible=" + DatabaseUtils.sqlEscapeString(Integer.toString(1));
		}
		String sortOrder = "sent DESC";
		if (considerMaxMessage) {
			// The cap is appended to the sort order string, for example sent DESC LIMIT 20 when
			// the configured count is 20. The newest messages come first either way.
			sortOrder = sortOrder + " LIMIT " + AppboxSettingsManager.getMessagesNum(context);
		}
		ContentResolver cr = context.getContentResolver();
		String[] projection = null;
		String[] selectionArgs = null;
		return cr.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	public static List<AppboxMessage> getMessages(Context context, String[] categories, boolean isServerVisibleCheckRequired) {
		// isServerVisibleCheckRequired only controls the row cap, and expired messages are never
		// excluded here.
		Cursor cursor = MessageManager.queryMessageCursor(context, categories, false, isServerVisibleCheckRequired);
		ArrayList<AppboxMessage> messages = new ArrayList<AppboxMessage>();
		if (cursor == null) {
			return messages;
		}
		try {
			while (cursor.moveToNext()) {
				AppboxMessage msg = new AppboxMessage();
				msg.id = cursor.getLong(cursor.getColumnIndex("_id"));
				msg.type = cursor.getString(cursor.getColumnIndex("type"));
				// The test column is stored as text and counts as set only when it equals "true".
				// read and visible are integers, and only 1 means true.
				msg.test = "true".equals(cursor.getString(cursor.getColumnIndex("test")));
				msg.title = cursor.getString(cursor.getColumnIndex("title"));
				msg.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
				msg.content = cursor.getString(cursor.getColumnIndex("content"));
				msg.url = cursor.getString(cursor.getColumnIndex("url"));
				msg.sentTime = cursor.getLong(cursor.getColumnIndex("sent"));
				msg.category = cursor.getString(cursor.getColumnIndex("category"));
				msg.read = cursor.getInt(cursor.getColumnIndex("read")) == 1;
				boolean visible = cursor.getInt(cursor.getColumnIndex("visible")) == 1;
				msg.visible = visible;
				msg.created = cursor.getLong(cursor.getColumnIndex("created"));
				msg.patternId = cursor.getLong(cursor.getColumnIndex("pattern_id"));
				messages.add(msg);
			}
		}
		finally {
			// Closing in finally keeps a failing column read from leaking the cursor.
			cursor.close();
		}
		return messages;
	}

	public static AppboxMessage getMessage(Context context, long id) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = MessageContract.getMessagesUri(context);
		String[] projection = null;
		String selection = "_id = " + id;
		String[] selectionArgs = null;
		String sortOrder = null;
		Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
		if (cursor == null) {
			return null;
		}
		AppboxMessage msg = null;
		try {
			// Only the first matching row is read, and only the display fields are copied; type,
			// read, visible, created and test keep whatever values a new AppboxMessage has.
			if (cursor.moveToFirst()) {
				msg = new AppboxMessage();
				msg.id = id;
				msg.title = cursor.getString(cursor.getColumnIndex("title"));
				msg.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
				msg.content = cursor.getString(cursor.getColumnIndex("content"));
				msg.url = cursor.getString(cursor.getColumnIndex("url"));
				msg.category = cursor.getString(cursor.getColumnIndex("category"));
				msg.sentTime = cursor.getLong(cursor.getColumnIndex("sent"));
				msg.patternId = cursor.getLong(cursor.getColumnIndex("pattern_id"));
			}
		}
		finally {
			cursor.close();
		}
		return msg;
	}

	public static JSONArray fetchInfoList(Context context, String action) {
		try {
			// Blocks until the response arrives. An I/O failure, a malformed body or a missing
			// info_list key all return null.
			return new MessageListRequest(context, action).fetch().getJSONArray("info_list");
		}
		catch (IOException | JSONException e) {
			return null;
		}
	}

	public static boolean updateVisibility(Context context, Cursor cursor, boolean[] flagArray) {
		// A null or empty flag array returns false without touching the provider; otherwise each
		// flag becomes 1 or 0 in the same order.
		if (flagArray == null || flagArray.length == 0) {
			return false;
		}
		int[] visible = new int[flagArray.length];
		for (int i = 0; i < flagArray.length; ++i) {
			visible[i] = flagArray[i] ? 1 : 0;
		}
		return AppboxMessageProvider.updateVisible(context, cursor, visible);
	}

	public static String getMessageUrl(Context context, long messageId) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = MessageContract.getMessagesUri(context);
		String[] projection = null;
		String selection = "_id = " + messageId;
		String[] selectionArgs = null;
		String sortOrder = null;
		// Returns null for a null cursor or a missing row, and a row whose url column is null also
		// gives null.
		Cursor cursor = cr.query(uri, projection, selection, selectionArgs, sortOrder);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("url");
				return cursor.getString(columnIndex);
			}
		}
		finally {
			cursor.close();
		}
		return null;
	}

	public static List<AppboxMessage> getAllMessages(Context context, boolean onlyDisplayable) {
		// onlyDisplayable arrives as considerMaxMessage, so it caps the number of rows rather than
		// filtering on visibility.
		return MessageManager.getMessages(context, null, onlyDisplayable);
	}

	public static String getUrlIfAvailable(Context context, long msgId) {
		// The fetched list only acts as a gate. When the request fails, nothing is returned;
		// otherwise the URL comes from the local database and the list's contents are never read.
		JSONArray infoList = MessageManager.fetchInfoList(context, "getUrl");
		if (infoList == null) {
			return null;
		}
		return MessageManager.getMessageUrl(context, msgId);
	}

	public static boolean markAsRead(Context context, long msgId) {
		// The id is passed as its decimal string, with read value 1.
		return AppboxMessageProvider.updateReadFlag(context, String.valueOf(msgId), 1);
	}
}
