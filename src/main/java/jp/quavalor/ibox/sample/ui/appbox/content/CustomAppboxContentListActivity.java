/*
 * Shows the content list. showContentList places a ContentListTabFragment in the list container
 * and passes it the column size that the base activity reports.
 */
package jp.quavalor.ibox.sample.ui.appbox.content;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.content.ui.ContentListTabFragment;

import jp.co.ma_go.R;
import jp.quavalor.appbox.content.ui.AppboxContentListActivity;

public final class CustomAppboxContentListActivity extends AppboxContentListActivity {

    @SuppressLint("CommitTransaction")
    @Override
    public final void showContentList() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The column size comes from the base class and reaches the fragment under the
        // PARAM_COLUMN_SIZE key, not under the catalog list's key.
        int columnSize = getColumnSize();

        Fragment content = new ContentListTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_COLUMN_SIZE", columnSize);
        content.setArguments(bundle);
        // replace discards any earlier list fragment, so calling this again leaves one fragment in
        // the container.
        transaction.replace(R.id.appbox_content_list_tab_fragment, content);
        transaction.commit();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
