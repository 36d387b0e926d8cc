/*
 * Message list screen with two modes: view mode, where tapping a row opens the message, and edit
 * mode, where tapping a row toggles a visibility checkbox. Each mode swaps in its own layout,
 * looks up the list again, attaches click handlers and builds a new adapter over a new cursor. The
 * mEditing flag chooses the layout, the cursor query and the adapter's edit switch, so it is
 * always set before the adapter is built. Display starts when the base class calls onInitialized.
 * onResume and onMessageUpdated then only swap a fresh cursor into the existing adapter.
 */
package jp.quavalor.appbox.marketing.sdk.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUtils;
import jp.quavalor.appbox.marketing.sdk.R;
import jp.quavalor.appbox.marketing.sdk.baseui.AppboxBaseInfoListActivity;
import jp.quavalor.appbox.marketing.sdk.ui.adapter.AppboxInfoListAdapter;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

/**
 * メッセージ一覧表示用のアクティビティ
 */
public class AppboxInfoListActivity extends AppboxBaseInfoListActivity {

    /** カーソル */
    private Cursor mCursor = null;

    /** リストビュー */
    private ListView mListView = null;

    /** 編集モード */
    private boolean mEditing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // mListView stays null until setViewPage has run from onInitialized, so a resume before
        // initialization skips the refresh.
        if (this.mListView != null) {
            refreshList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the last cursor obtained by setListAdapter or refreshList.
        if (this.mCursor != null) {
            this.mCursor.close();
        }
    }

    @Override
    public void onInitialized(boolean successful) {
        // View mode is built whether or not initialization succeeded, and any shown notifications
        // are cleared.
        setViewPage();
        // 通知を消去
        AppboxMarketingUiUtils.clearNotification(this);
    }

    /**
     * リスナー：メッセージ更新
     */
    @Override
    public void onMessageUpdated() {
        refreshList();
    }

    /**
     * メッセージ一覧表示用のリストを取得します
     *
     * @return ListView
     */
    private ListView getAppboxListView() {
        // Both layouts must contain views with the framework ids android:id/list and
        // android:id/empty, which are resolved by name. The empty view is shown by the ListView
        // whenever the adapter has no rows.
        ListView listView = findViewById(getResources().getIdentifier("list", "id", "android"));
        View emptyView = findViewById(getResources().getIdentifier("empty", "id", "android"));
        listView.setEmptyView(emptyView);
        return listView;
    }

    /**
     * メッセージ一覧表示をリフレッシュ
     */
    private void refreshList() {

        if (this.mListView == null) {
            this.mListView = getAppboxListView();
        }
        // The negated mode flag is passed to the query, so view and edit modes can get different
        // rows. The existing adapter keeps its click handling and edit switch, and only its data
        // changes.
        this.mCursor = AppboxMarketingUtils.getAppboxMessageCursor(this, !this.mEditing);
        AppboxInfoListAdapter adapter = (AppboxInfoListAdapter)this.mListView.getAdapter();
        adapter.changeCursor(this.mCursor);
    }

    /**
     * 編集画面を表示
     */
    private void setEditPage() {
        // Set first so that setListAdapter queries and configures the adapter for edit mode.
        this.mEditing = true;
        // Replacing the content view discards the old list and buttons, so every view and listener
        // below is looked up and attached again.
        setContentView(R.layout.appbox_marketing_info_list_activity_edit);

        ImageButton backButton = (ImageButton) findViewById(R.id.appbox_edit_imgbtn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[] {v});
                setViewPage();
            }
        });

        ImageButton setButton = (ImageButton) findViewById(R.id.appbox_edit_imgbtn_set);
        setButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[] {v});
                AppboxInfoListAdapter adapter = (AppboxInfoListAdapter) mListView.getAdapter();
                // Collects one flag per adapter row, indexed by position, and passes it along with
                // mCursor so updateVisible can match flags to cursor rows. For example, with three
                // rows the array has length 3 and visibles[1] holds row 1's flag. An empty list
                // writes nothing.
                if (adapter.getCount() > 0) {
                    boolean[] visibles = new boolean[adapter.getCount()];
                    for (int idx = 0; idx < adapter.getCount(); idx++) {
                        visibles[idx] = adapter.getItemVisible(idx);

                    }
                    AppboxMarketingUtils.updateVisible(AppboxInfoListActivity.this, mCursor, visibles);
                }
                // Returning to view mode requeries through setListAdapter, so saved changes are
                // shown.
                setViewPage();
            }
        });

        this.mListView = getAppboxListView();
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventAction.setAction("android.widget.AdapterView$OnItemClickListener#onItemClick", new Object[] {parent, view, new Integer(position), new Long(id)});
                // The new state is also stored in the adapter by position, so Save reads it from
                // the adapter rather than from the row views. Rows without this checkbox are
                // ignored.
                CheckBox visibleCheck = (CheckBox) view.findViewById(R.id.appbox_info_list_visible);
                if (visibleCheck != null) {
                    boolean visible = !visibleCheck.isChecked();
                    visibleCheck.setChecked(visible);

                    ((AppboxInfoListAdapter) mListView.getAdapter()).setItemVisible(position, visible);
                }
            }
        });
        // The list was just looked up again from the new layout, so it needs a new adapter.
        setListAdapter();
    }

    /**
     * 一覧表示用アダプターをセット
     */
    private void setListAdapter() {

        // listadapterにセットするcursorをセットアップ
        if (this.mCursor != null) {
            // The old adapter is dropped with the old layout, so its cursor is closed here before
            // a new one is opened.
            this.mCursor.close();
        }
        this.mCursor = AppboxMarketingUtils.getAppboxMessageCursor(this, !this.mEditing);
        AppboxInfoListAdapter adapter = new AppboxInfoListAdapter(this, this.mCursor);
        // Tells the adapter whether rows should show edit controls, using the mode flag set by the
        // caller.
        adapter.setEditEnabled(this.mEditing);
        this.mListView.setAdapter(adapter);
    }

    /**
     * 参照モードのような表示
     */
    private void setViewPage() {
        // Leaving edit mode this way discards any toggles that were not saved.
        this.mEditing = false;

        setContentView(R.layout.appbox_marketing_info_list_activity);

        ImageButton closeButton = (ImageButton) findViewById(R.id.appbox_imgbtn_back);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[] {v});
                AppboxMarketingUiUtils.goToMainActivity(AppboxInfoListActivity.this);
            }
        });

        ImageButton editButton = (ImageButton) findViewById(R.id.appbox_imgbtn_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[] {v});
                setEditPage();
            }
        });

        ImageButton settingButton = (ImageButton) findViewById(R.id.appbox_imgbtn_settings);
        settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[] {v});
                AppboxMarketingUiUtils.showAppboxSettings(AppboxInfoListActivity.this);
            }
        });

        // The list is looked up again because setContentView replaced it, and the row tap now
        // opens the message instead of toggling it.
        this.mListView = getAppboxListView();
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventAction.setAction("android.widget.AdapterView$OnItemClickListener#onItemClick", new Object[] {parent, view, new Integer(position), new Long(id)});
                // Passes the adapter's row id to showMessageView.
                AppboxMarketingUiUtils.showMessageView(AppboxInfoListActivity.this, id);
            }
        });
        setListAdapter();
    }

    @Override
    public void onBackPressed() {
        // Edit中ならViewに変更
        if (this.mEditing) {
           // In edit mode, Back drops unsaved toggles and returns to view mode instead of leaving
           // the screen.
           setViewPage();
        }
        else {
            super.onBackPressed();
        }
    }
}
