package jp.quavalor.appbox.marketing.sdk;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import jp.quavalor.appbox.marketing.sdk.common.MessageContract;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxSettingsManager;

/**
 * <p>This is message content provider consists of fields: <i>ID</i>, <i>type</i>, <i>test</i>,
 * <i>title</i>, <i>content_type</i>, <i>content</i>, <i>url</i>, <i>sent</i>, <i>category</i>,
 * <i>created</i>, <i>read</i>, <i>visible</i>, <i>pattern_id</i>. This is also has the utility methods
 * to update message status.</p>
 *
 */
public final class AppboxMessageProvider extends ContentProvider {
	
	/**
	 * Provider name
	 */
	public static final String PROVIDER_NAME = "appboxmessage";
	
	/**
	 * Table name
	 */
	public static final String MESSAGES_TABLE_NAME = "messages";
	
	/**
	 * SQLiteOpenHelper
	 */
	private DatabaseHelper dbHelper;
	
	/**
	 * UriMatcher
	 */
	private static UriMatcher uriMatcher;
	
	/**
	 * Appbox DatabaseHelper class. This is handle the database creation and updates.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Constructor.
		 * @param context The application Context. 
		 */
		public DatabaseHelper(Context context) {
			// The database file is "appboxmessage.db", at schema version 1.
			super(context, PROVIDER_NAME + ".db", null, 1);
		}
		
		/**
		 * Executes the SQL in order to create the messages table.
		 * @param db SQLite database instance.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + MESSAGES_TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "type TEXT,"
					+ "test INTEGER,"
					+ "title TEXT,"
					+ "content_type TEXT,"
					+ "content TEXT,"
					+ "url TEXT,"
					+ "sent INTEGER,"
					+ "category TEXT,"
					+ "created INTEGER,"
					+ "read INTEGER,"
					+ "visible INTEGER,"
					+ "pattern_id INTEGER"
					+ ");");
			// This index on sent DESC serves the default sort order in query() and the
			// per-category subquery in limitMessages.
			db.execSQL("CREATE INDEX " + MESSAGES_TABLE_NAME + "_sent_index" + " ON "
					+ MESSAGES_TABLE_NAME + " (sent DESC);");
		}
		
		/**
		 * Not implemented.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
	};
	
	/**
	 * Utility Method to reduce messages in given category.
	 * Messages should be limit to number specified by getMessagesNum().
	 * 
	 * @param context Given context.
	 */
	public static void limitMessages(Context context) {
		// Get the distinct categories. The number of messages should not exceed the limit, for each category.
		Cursor cursor = context.getContentResolver().query(MessageContract.getMessagesUri(context), new String[] {"DISTINCT category"}, null, null, null); 
		// A null cursor means the provider could not be queried, so nothing is trimmed.
		if (cursor == null) {
			PLog.e("limitMessages() failed. (Cursor is null)");
			return;
		}
		
		if (cursor.moveToFirst()) {
			for (int rowI = 0; rowI < cursor.getCount(); rowI++) {
				String category = cursor.getString(0);	// 0 should be the only column.
				
				// Rows with a null category are never trimmed.
				if (category != null) {
					// Delete message which should not displayed. The category is bound as a selection argument.
					String whereClause = String.format("%s=? AND %s <= (SELECT %s FROM %s WHERE %s=? ORDER BY %s DESC LIMIT 1 OFFSET %d)",
							"category", 
							"sent",
							"sent",
							MESSAGES_TABLE_NAME,
							"category",
							"sent",
							AppboxSettingsManager.getMessagesNum(context));
					
					// Example with getMessagesNum() = 3: OFFSET 3 selects the 4th newest sent
					// value. Every row of that category sent at or before it is deleted, so rows
					// tied with it go too. With 3 or fewer rows the subquery returns NULL, the
					// comparison never holds, and nothing is deleted.
					context.getContentResolver().delete(MessageContract.getMessagesUri(context), whereClause, new String[] {category, category});
				}
				cursor.moveToNext();
			} 
		}
		
		// Not reached if a query or delete above throws.
		cursor.close();
	}
	
	/**
	 * <p>Method for initializing the {@link UriMatcher} object. The <i>uriMatcher</i> is initialized
	 * in order to match these two addresses:</p>
	 * <ul><li>content://{PACKAGE_NAME}.appboxmessage/messages</li>
	 * <li>content://{PACKAGE_NAME}.appboxmessage/messages/[_ID]</li></ul>
	 */
	private UriMatcher getUriMatcher() {
		String authority;
		
		// The matcher is static and built once. Its authority comes from the package name of the
		// first context that builds it.
		synchronized (AppboxMessageProvider.class) {
		if (uriMatcher == null) {
			authority = getContext().getPackageName() + "." + PROVIDER_NAME;
			uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
			// Code 1 is the whole table. Code 2 is one row, where "#" matches only a numeric id.
			uriMatcher.addURI(authority, MESSAGES_TABLE_NAME, 1);		// all records
			uriMatcher.addURI(authority, MESSAGES_TABLE_NAME + "/#", 2);	// one record
		}
		}
		
		return uriMatcher;
	}
	
	/**
	 * Update message <i>read</i> status.
	 * @param context The context.
	 * @param id The message _ID.
	 * @param readStatus The read status. A value of 1 means read, 0 means not read.
	 * @return Always returns false.
	 */
	public static boolean updateReadFlag(Context context, String id, int readStatus) {
		PLog.d("<MessageProvider> updateReadFlag()");
		
		String[] whereArgs = new String[]{id};		// the Row ID to be modified
		
		ContentResolver tmpResolver = context.getContentResolver();
		ContentValues tmpValues = new ContentValues();
		
		tmpValues.put("read", readStatus);
		tmpResolver.update(MessageContract.getMessagesUri(context), tmpValues, "_id=?", whereArgs);
		
		return false;
	}
	
	/**
	 * Utility Method to update the Messages <i>visible</i> flag. This is used when the user deletes
	 * message items.
	 * @param context The context.
	 * @param aCursor The message Cursor.
	 * @param flags The new <i>visible</i> value for each row of the cursor, in row order.
	 * @return true if the flags were applied, false if the arguments are invalid.
	 */
	public static boolean updateVisible(Context context, Cursor aCursor, int[] flags) {
		PLog.d("<MessageProvider> updateVisible()");
		
		// Needs a non-empty cursor and exactly one flag per row. Otherwise false is returned and
		// nothing is changed.
		if (aCursor == null || aCursor.getCount() == 0 || flags == null || flags.length != aCursor.getCount())
			return false;
		
		String[] whereArgs = new String[1];		// the Row ID to be modified
		
		// Return the cursor to the original location afterwards.
		int originalLoc = aCursor.getPosition();
		aCursor.moveToFirst();
		// Only rows whose stored visible value differs from the flag are written.
		do {
			if(aCursor.getLong(aCursor.getColumnIndex("visible")) != flags[aCursor.getPosition()]){
				whereArgs[0] = String.valueOf(aCursor.getLong(aCursor.getColumnIndex("_id")));
				
				ContentResolver tmpResolver = context.getContentResolver();
				ContentValues tmpValues = new ContentValues();
				tmpValues.put("visible", flags[aCursor.getPosition()]);
				tmpResolver.update(MessageContract.getMessagesUri(context), tmpValues, "_id=?", whereArgs);
			}
		} while (aCursor.moveToNext());
		// Puts the cursor back where the caller left it, including before the first row (-1).
		aCursor.moveToPosition(originalLoc);
		
		return true;
	}
	
	/**
	 * <p>Method for deleting one or more messages. The <i>uri</i> should hold the information that is
	 * used to determine whether to delete one message, by ID, or all messages.</p>
	 * @param uri The is the address of the database, to determine if it is valid. 
	 * @return returns Integer.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		int uf = getUriMatcher().match(uri);
		
		if (uf != 1) {
			if (uf != 2) {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			
			// The "#" pattern in the matcher ensures this segment is numeric.
			String rowId = uri.getPathSegments().get(1);
			// Example: messages/5 with selection "read=0" becomes "_id=5 AND (read=0)". With an
			// empty selection it is just "_id=5".
			selection = "_id=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
		}
		// A null selection with the table URI deletes every row.
		int count = database.delete(MESSAGES_TABLE_NAME, selection, selectionArgs);
		
		// Notify contentvalue changes.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	/**
	 * <p>Method for inserting information about a message. The <i>uri</i> should contain the
	 * location of where to store the information.</p>
	 * @param uri Insertion URI address.
	 * @param contentValues data
	 */
	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		// Inserts are accepted only on the table URI, never on a single-row URI.
		if (getUriMatcher().match(uri) != 1)
			throw new IllegalArgumentException("Unknown URI " + uri);
		
		// Works on a copy, so the caller's ContentValues is never modified.
		ContentValues nVal = contentValues != null ? new ContentValues(contentValues) : new ContentValues();
		
		Long now = System.currentTimeMillis();
		// A caller-supplied created time is kept. Otherwise the current time in milliseconds is
		// used.
		if (!nVal.containsKey("created"))
			nVal.put("created", now);
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// replace() overwrites any existing row with the same _id. The "url" column lets an empty
		// value set still insert a row.
		long rowId = db.replace(MESSAGES_TABLE_NAME, "url", nVal);
		
		// replace() returns -1 on failure, which is turned into an SQLException.
		if (rowId >= 0) {
			Uri rUri = ContentUris.withAppendedId(MessageContract.getMessagesUri(getContext()), rowId);
			getContext().getContentResolver().notifyChange(rUri, null);
			return rUri;
		}
		
		throw new SQLException("Failed to insert row into " + uri);
	}
	
	/**
	 * <p>This method initializes the {@link DatabaseHelper} object when the {@link ContentProvider}
	 * has finished instantiating. </p>
	 */
	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}
	
	/**
	 * The one query method of this Content Provider.
	 * @param uri address where the data be stored and retrieved.
	 * @param projection list of columns.
	 * @param selection list of qualified conditionals.
	 * @param selectionArgs list of conditional arguments.
	 * @param sortOrder sorting order.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		int uf = getUriMatcher().match(uri);
		switch (uf) {
		case 1:
			qb.setTables(MESSAGES_TABLE_NAME);
			break;
		case 2:
			qb.setTables(MESSAGES_TABLE_NAME);
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		// With no sort order given, the newest messages come first.
		if ( TextUtils.isEmpty(sortOrder) ) {
			sortOrder = "sent DESC";
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Lets observers of this URI see the changes announced by insert, update and delete.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}
	
	/**
	 * <p>Update function for this Content Provider. Handles updating messages via multiple parameters in order
	 * to determine which elements of the SQLite database for this application need to be updated.
	 * @param uri address where the data will e stored and retrieved.
	 * @param bundle the column values to update.
	 * @param selection list of qualified conditionals.
	 * @param selectionArgs list of conditional arguments.
	 * @return Number of updated rows.
	 */
	@Override
	public int update(Uri uri, ContentValues bundle, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int uf = getUriMatcher().match(uri);
		
		if (uf != 1) {
			if (uf != 2) {
				throw new IllegalArgumentException("Unknown URI " + uri);
			}

			String rowId = uri.getPathSegments().get(1);
			// Scopes the update to one row, joined with the caller's selection the same way as in
			// delete().
			selection = "_id=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
		}
		int count = db.update(MESSAGES_TABLE_NAME, bundle, selection, selectionArgs);

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
