/*
 * A CursorAdapter base for the message list. It holds the cursor column names, a relative-time
 * helper and a shared row-styling method, and leaves row creation and binding to subclasses.
 * setAppboxListStyle chooses read or unread color resources by name and applies them to the row
 * background and the title text.
 */
package jp.quavalor.appbox.marketing.sdk.baseui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.quavalor.appbox.marketing.sdk.common.AppboxUtils;
import jp.quavalor.appbox.marketing.sdk.common.PLog;

public class AppboxBaseInfoListAdapter extends CursorAdapter {
    // Column Names
    protected static final String TITLE = "title";
    /**
     * Column names that subclasses use to read values from the cursor in bindView.
     */
    protected static final String CONTENT_TYPE = "content_type";
    protected static final String CONTENT = "content";
    protected static final String URL = "url";
    protected static final String SENT_TIME = "sent";
    protected static final String READ = "read";
    protected static final String VISIBLE = "visible";

    public AppboxBaseInfoListAdapter(Context context, Cursor cursor) {
        // false turns off automatic requery, so the owner must swap in or change the cursor for
        // the list to refresh.
        super(context, cursor, false);
    }

    public final String getFriendlyTime(final Context context, final long timeStamp) {
        // Delegates to AppboxUtils, which turns the sent timestamp into text relative to now.
        return AppboxUtils.getRelativeTime(context, timeStamp);
    }

    /**
     * Left empty so that subclasses fill the row views.
     */
    public void bindView(View view, Context context, Cursor cursor) {

    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Returns null, so a subclass must override it to inflate the row layout.
        return null;
    }

    /**
     * 情報一覧画面のスタイルセット共通メソッド
     *
     * @param context {@link Context}
     * @param view 行のレイアウトビュー
     * @param titleTextView 表示テキストのViewオブジェクト
     */
    public final void setAppboxListStyle(Context context, View view, TextView titleTextView, Long isRead) {
        // isRead must not be null: comparing it with 0 unboxes the Long.
        try {
            int backgroundColorId;
            int textColorId;
            String backgroundColorIdKey;
            String textColorIdKey;

            // Only 0 counts as unread; any other value, such as 1, picks the read colors.
            if (isRead == 0) {
                // 未読
                backgroundColorIdKey = "appbox_info_list_row_unread";
                textColorIdKey = "appbox_info_list_text_unread_title";
            } else {
                // 既読
                backgroundColorIdKey = "appbox_info_list_row_read";
                textColorIdKey = "appbox_info_list_text_read_title";
            }

            // Resolves the color resources by name, so an app can supply its own colors under
            // these names.
            backgroundColorId = AppboxUtils.getResourceId(context, backgroundColorIdKey, "color");
            textColorId = AppboxUtils.getResourceId(context, textColorIdKey, "color");

            // 設定値に基づき背景色・文字色を設定する
            view.setBackgroundColor(ContextCompat.getColor(context, backgroundColorId));
            titleTextView.setTextColor(ContextCompat.getColor(context, textColorId));
        } catch (Resources.NotFoundException e) {
            // A missing color is logged, not thrown. If the background lookup fails, the text
            // color is not set either, and the row keeps its current colors.
            PLog.e(e);
        }
    }
}
