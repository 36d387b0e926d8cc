/*
 * Shows the catalog list. showCatalogList puts a CatalogTabFragment into the list container and
 * gives it the column count that the base activity reports.
 */
package jp.quavalor.ibox.sample.ui.appbox.catalog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.catalog.detail.CatalogTabFragment;

import jp.co.ma_go.R;
import jp.quavalor.appbox.catalog.ui.AppboxCatalogListActivity;

public final class CustomAppboxCatalogListActivity extends AppboxCatalogListActivity {

    @Override
    public final void showCatalogList() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The column count comes from the base class and reaches the fragment only through the
        // KEY_COLUMN_COUNT argument.
        int columnCount = getColumnCount();

        Fragment fragment = new CatalogTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_COLUMN_COUNT", columnCount);
        fragment.setArguments(bundle);
        // replace swaps out any list already shown, so repeated calls leave a single fragment in
        // the container.
        transaction.replace(R.id.appbox_catalog_list_tab_fragment, fragment);
        transaction.commit();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
