/*
 * Shows a catalog item's detail screen. initFragment reads the goods ID from the launching intent
 * and passes it on to a CatalogDetailContainerFragment, which it places in the activity's detail
 * container.
 */
package jp.quavalor.ibox.sample.ui.appbox.catalog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.catalog.detail.CatalogDetailContainerFragment;

import jp.co.ma_go.R;
import jp.quavalor.appbox.catalog.ui.AppboxCatalogDetailActivity;

public final class CustomAppboxCatalogDetailActivity extends AppboxCatalogDetailActivity {

    /**
     * Goods ID used when the intent has no KEY_GOODS_ID extra.
     */
    public static final int DEFAULT_VALUE = 0;


    @Override
    public final void initFragment() {
        // A missing extra yields 0, and that 0 is still forwarded to the fragment.
        int goodsId = getIntent().getIntExtra("KEY_GOODS_ID", DEFAULT_VALUE);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_GOODS_ID", goodsId);
        Fragment fragment = new CatalogDetailContainerFragment();
        fragment.setArguments(bundle);
        // replace removes whatever fragment the container holds first, so calling initFragment
        // again does not stack detail screens.
        transaction.replace(R.id.appbox_catalog_detail_fragment, fragment);
        transaction.commit();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Only delegates; any setup that leads to initFragment lives in the base class.
        super.onCreate(savedInstanceState);
    }
}
