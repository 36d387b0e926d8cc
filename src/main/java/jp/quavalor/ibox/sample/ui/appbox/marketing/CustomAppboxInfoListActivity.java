/*
 * Lists marketing messages and lets the user hide or show them. The screen has two layouts: view
 * mode, where tapping a row opens the message, and edit mode, where tapping toggles a checkbox and
 * a set button saves the choices. Each mode switch reinflates the layout, rebinds the list view
 * and installs a new adapter over a fresh cursor. The shared fields tie this together: editMode
 * decides the query and the adapter mode, and cursor is the adapter's current data, which is
 * closed when replaced and when the activity is destroyed.
 */
package jp.quavalor.ibox.sample.ui.appbox.marketing;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;

import jp.co.ma_go.R;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUtils;
import jp.quavalor.appbox.marketing.sdk.ui.AppboxInfoListActivity;
import jp.quavalor.appbox.marketing.sdk.ui.adapter.AppboxInfoListAdapter;
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction;

public class CustomAppboxInfoListActivity extends AppboxInfoListActivity {

    /**
     * Null until the first page is built; onResume uses that to tell whether a refresh is
     * possible.
     */
    public ListView listView;
    /**
     * False in view mode and true in edit mode; the cursor query gets its negation.
     */
    public boolean editMode = false;
    /**
     * The cursor that the adapter currently reads; it is closed in setListAdapter and onDestroy.
     */
    public Cursor cursor;

    public static final int DEFAULT_VALUE = 0;

    /**
     * A message update requeries in the current mode and keeps the existing adapter.
     */
    @Override
    public final void onMessageUpdated() {
        refreshList();
    }

    /**
     * The view page is built whether or not initialization succeeded, and notifications are
     * cleared after that.
     */
    @Override
    public final void onInitialized(boolean success) {
        setViewPage();

        AppboxMarketingUiUtils.clearNotification(CustomAppboxInfoListActivity.this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        // Before initialization listView is still null, so the refresh is skipped; later resumes
        // requery the list.
        super.onResume();

        if (this.listView != null) {
            this.refreshList();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (this.cursor != null) {
            this.cursor.close();
        }
    }

    /**
     * Requires an AppboxInfoListAdapter already installed by setListAdapter; it swaps in a new
     * cursor and does not build a new adapter.
     */
    public final void refreshList() {
        if (this.listView == null) {
            this.listView = this.getAppboxListView();
        }

        // View mode passes true and edit mode passes false.
        this.cursor = AppboxMarketingUtils.getAppboxMessageCursor(CustomAppboxInfoListActivity.this, !editMode);
        AppboxInfoListAdapter adapter = (AppboxInfoListAdapter) this.listView.getAdapter();

        adapter.changeCursor(this.cursor);
    }

    public final void setViewPage() {
        this.editMode = false;

        // setContentView replaces every view, so all listeners and the list view below have to be
        // bound again after each mode switch.
        setContentView(R.layout.appbox_marketing_info_list_activity);

        ((ImageButton)findViewById(R.id.appbox_imgbtn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{view});

                AppboxMarketingUiUtils.goToMainActivity(CustomAppboxInfoListActivity.this);
            }
        });
        ((ImageButton)findViewById(R.id.appbox_imgbtn_edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{view});

                setEditPage();
            }
        });

        ((ImageButton)findViewById(R.id.appbox_imgbtn_settings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{view});

                AppboxMarketingUiUtils.showAppboxSettings(CustomAppboxInfoListActivity.this);
            }
        });


        /********************************************************************
         * カスタムView内のAppbox一覧ViewをListViewのインスタンス取得を
         * 下記のようにgetAppboxListView()で行うことができます。
         * getAppboxListView()のIDは決められたものを使用してください。
         ********************************************************************/
        this.listView = this.getAppboxListView();
        // In view mode a tap opens the message for that row.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                EventAction.setAction("android.widget.AdapterView$OnItemClickListener#onItemClick", new Object[]{adapterView,view,new Integer(position),new Long(id)});

                // id is the row id the adapter reports for the tapped row, passed on as the message
                // id.
                AppboxMarketingUiUtils.showMessageView(CustomAppboxInfoListActivity.this, id);
            }
        });


        /********************************************************************
         * カスタマイズの際は、下記でAppboxの一覧を表示すよう必要があります。
         ********************************************************************/
        setListAdapter();
    }

    /**
     * Mirrors setViewPage with the edit layout; the choices made here are only saved when the set
     * button is pressed.
     */
    public final void setEditPage() {
        this.editMode = true;

        setContentView(R.layout.appbox_marketing_info_list_activity_edit);

        ((ImageButton) findViewById(R.id.appbox_edit_imgbtn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{view});

                setViewPage();
            }
        });

        ((ImageButton)findViewById(R.id.appbox_edit_imgbtn_set)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventAction.setAction("android.view.View$OnClickListener#onClick", new Object[]{view});

                AppboxInfoListAdapter adapter = (AppboxInfoListAdapter) listView.getAdapter();

                // With no rows nothing is saved, and the page still returns to view mode.
                if (adapter.getCount() > 0) {
                    boolean[] items = new boolean[adapter.getCount()];

                    for (int i = 0; i < adapter.getCount(); i++) {
                        // Flags are gathered by row position, so items[i] lines up with row i of
                        // the cursor passed with them.
                        items[i] = adapter.getItemVisible(i);
                    }
                    AppboxMarketingUtils.updateVisible(CustomAppboxInfoListActivity.this, cursor, items);
                }

                // Going back to the view page reopens the cursor in view mode, which brings in the
                // saved visibility.
                setViewPage();
            }
        });


        /********************************************************************
         * カスタムView内のAppbox一覧ViewをListViewのインスタンス取得を
         * 下記のようにgetAppboxListView()で行うことができます。
         * getAppboxListView()のIDは決められたものを使用してください。
         ********************************************************************/
        this.listView = this.getAppboxListView();


        /********************************************************************
         * カスタム向けの一覧表示処理です。タップ時の処理をカスタマイズすることが
         * できます。編集・設定モードのための一覧表示です。AppboxInfoListAdapter
         * を利用して表示する場合は下記のように実装することができます。
         ********************************************************************/
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                EventAction.setAction("android.widget.AdapterView$OnItemClickListener#onItemClick", new Object[]{adapterView,view,new Integer(position),new Long(id)});

                // The checkbox is looked up inside the tapped row; rows without one are ignored.
                CheckBox checkBox = (CheckBox)view.findViewById(R.id.appbox_info_list_visible);

                if (checkBox != null) {
                    boolean visible = !checkBox.isChecked();
                    checkBox.setChecked(visible);

                    ((AppboxInfoListAdapter) listView.getAdapter()).setItemVisible(position, visible);
                }
            }
        });

        setListAdapter();
    }

    /**
     * Closes the old cursor before querying again, so each mode switch leaves only one cursor
     * open.
     */
    public final void setListAdapter() {
        if (this.cursor != null) {
            this.cursor.close();
        }
        cursor = AppboxMarketingUtils.getAppboxMessageCursor(CustomAppboxInfoListActivity.this, !editMode);
        AppboxInfoListAdapter adapter = new AppboxInfoListAdapter(CustomAppboxInfoListActivity.this, cursor);

        // The adapter's edit mode follows editMode, so rows match the layout that was just
        // inflated.
        adapter.setEditEnabled(editMode);
        this.listView.setAdapter(adapter);
    }

    @Override
    public final void onBackPressed() {
        // In edit mode Back leaves the edit page without saving and returns to view mode instead
        // of closing the activity.
        if (editMode) {
            setViewPage();
        } else {
            super.onBackPressed();
        }
    }

    public final ListView getAppboxListView() {
        // The layout must hold a list view with android:id/list; the android:id/empty view, if
        // there is one, is shown while the adapter has no rows.
        ListView listView = (ListView) findViewById(getResources().getIdentifier("list", "id", "android"));
        listView.setEmptyView(findViewById(getResources().getIdentifier("empty", "id", "android")));
        return listView;
    }
}
