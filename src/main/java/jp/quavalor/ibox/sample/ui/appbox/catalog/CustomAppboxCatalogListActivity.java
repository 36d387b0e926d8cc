package jp.quavalor.ibox.sample.ui.appbox.catalog;

import android.os.Bundle;

import androidx.activity.w;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.catalog.detail.CatalogTabFragment;

import jp.co.ma_go.R;
import jp.quavalor.appbox.catalog.ui.AppboxCatalogListActivity;

public final class CustomAppboxCatalogListActivity extends AppboxCatalogListActivity {

    @Override
    public final void showCatalogList() {
        FragmentManager manager = getSupportFragmentManager();
        androidx.fragment.app.a_2 transaction = w.d(manager, manager);
        int columnCount = getColumnCount();

        Fragment fragment = new CatalogTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_COLUMN_COUNT", columnCount);
        fragment.setArguments(bundle);
        transaction.d(fragment, R.id.appbox_catalog_list_tab_fragment);
        transaction.f();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
