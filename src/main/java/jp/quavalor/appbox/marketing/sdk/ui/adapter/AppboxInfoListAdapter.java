/*
 * Cursor adapter for the information list that keeps a per-row visibility flag array alongside the
 * cursor. The array is filled from the cursor's visible column whenever the adapter is built or
 * the cursor is swapped. After that, each position's flag can be changed without touching the
 * data. bindView fills the title, sent time and read styling from cursor columns and sets each
 * row's checkbox from the flag array. The checkbox is shown only in edit mode, and in that mode
 * getView inflates the edit row layout.
 */
package jp.quavalor.appbox.marketing.sdk.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.quavalor.appbox.marketing.sdk.R;
import jp.quavalor.appbox.marketing.sdk.baseui.AppboxBaseInfoListAdapter;

/**
 * インフォメーションの一覧表示用Adapter
 */
public class AppboxInfoListAdapter extends AppboxBaseInfoListAdapter {

    /** 既読フラグ */
    private static final String READ = "read";
    /** 送信時刻 */
    private static final String SENT_TIME = "sent";
    /** コンテンツタイプ */
    private static final String CONTENT_TYPE = "content_type";
    /** タイトル */
    private static final String TITLE = "title";
    /** コンテンツ */
    private static final String CONTENT = "content";
    /** URL */
    private static final String URL = "url";
    /** リスト表示可否 */
    private static final String VISIBLE = "visible";

    /** レイアウトインフレータ */
    private LayoutInflater      mInflater;

    /** アイテム編集可否 */
    private boolean             mEditEnabled = false;

    /** アイテム表示可否 */
    private boolean[]           mVisible = null;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param messageCursor カーソル
     */
    public AppboxInfoListAdapter(Context context, Cursor messageCursor) {
        super(context, messageCursor);
        mInflater = LayoutInflater.from(context);
        initItemVisible();
    }

    /**
     * アイテム表示フラグの初期化
     */
    private void initItemVisible() {
        final Cursor c = getCursor();

        // The array is reset first, so a null or empty cursor leaves no stale flags from a
        // previous cursor.
        mVisible = null;

        if (c != null && c.getCount() > 0) {
            mVisible = new boolean[c.getCount()];
            // The cursor position is saved and restored, so scanning all rows does not disturb a
            // caller that relies on it.
            final int posBackup = c.getPosition();
            c.moveToFirst();
            do {
                final int pos = c.getPosition();
                // Any nonzero value counts as visible, so 0 gives false and 1 gives true. The
                // array index is the cursor's row position.
                mVisible[pos] = c.getLong(c.getColumnIndex(VISIBLE)) != 0;
            } while (c.moveToNext());
            c.moveToPosition(posBackup);
        }
    }



    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // Flags are rebuilt from the new cursor, so any setItemVisible changes made earlier are
        // discarded.
        initItemVisible();
    }

    /**
     * アイテム編集可能モードの設定
     * @param sw アイテム編集可能モードの可否
     */
    public void setEditEnabled(boolean sw) {
        mEditEnabled = sw;
    }

    /**
     * アイテム表示可否の設定
     * @param position 表示順位置
     * @param sw アイテム表示可否
     */
    public void setItemVisible(int position, boolean sw) {
        // The call is ignored when there is no array or the position is at or past its end.
        if (mVisible != null && mVisible.length > 0 && position < mVisible.length) {
            mVisible[position] = sw;
        }
    }

    /**
     * アイテム表示可否の取得
     * @param position 表示順位置
     * @return アイテム表示可否
     */
    public boolean getItemVisible(int position) {
        // Returns false when there is no array or the position is at or past its end.
        if (mVisible != null && mVisible.length > 0 && position < mVisible.length) {
            return mVisible[position];
        }
        return false;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.appbox_marketing_info_list_row, parent, false);
        bindView(v, context, cursor);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Long readFlag = cursor.getLong(cursor.getColumnIndex(READ));

        TextView tv;

        tv = (TextView)view.findViewById(R.id.appbox_info_list_title);
        if (tv != null) {
            String strTitle = cursor.getString(cursor.getColumnIndex(TITLE));
            tv.setText(strTitle);
            setAppboxListStyle(context, view, tv, readFlag);

        }

        tv = (TextView)view.findViewById(R.id.appbox_info_list_time);
        if (tv != null) {
            long millis = cursor.getLong(cursor.getColumnIndex(SENT_TIME));
            tv.setText(getFriendlyTime(context, millis));
        }

        CheckBox cb = (CheckBox)view.findViewById(R.id.appbox_info_list_visible);
        if (cb != null) {
            // The checkbox reflects the in-memory flag for this row rather than the cursor column,
            // so unsaved toggles still show.
            cb.setChecked(mVisible[cursor.getPosition()]);
            cb.setVisibility(mEditEnabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (mEditEnabled) {
            // In edit mode a fresh edit-row view is inflated for every position instead of
            // recycling convertView, and the base class then binds it.
            view = mInflater.inflate(R.layout.appbox_marketing_info_list_edit_row, parent, false);
        }

        return super.getView(position, view, parent);
    }
}
