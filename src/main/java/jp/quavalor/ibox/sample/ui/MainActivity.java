package jp.quavalor.ibox.sample.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import app.instore.CustomInstoreChecker;
import app.ui.binding.ActivityDrawerBinding;

import jp.co.ma_go.R;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.coupon.sdk.AppboxCouponClient;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDistributeResponse;
import jp.quavalor.appbox.coupon.ui.AppboxCouponListActivity;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUtilsAsync;
import jp.quavalor.ibox.sample.ui.appbox.catalog.CustomAppboxCatalogListActivity;
import jp.quavalor.ibox.sample.ui.appbox.content.CustomAppboxContentListActivity;
import jp.quavalor.ibox.sample.ui.appbox.favorite.CustomAppboxFavoriteListActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxInfoListActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxPrivacyControlActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSegmentActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSettingsActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreListActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreMapActivity;

import unread.UnreadCountCallback;
import viewmodel.DrawerViewModel;

/**
 * Main screen: bottom tabs, the drawer with the other screens, and the menu button to the
 * message list.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Bottom tabs. MainTabListener maps the tab position to the ordinal, so this is the tab order.
     */
    public enum MainTab {
        HOME(R.string.main_tab_home),
        COUPON(R.string.main_tab_coupon),
        MEMBER(R.string.main_tab_member);

        public final int label;

        MainTab(int label) {
            this.label = label;
        }
    }

    /**
     * Coupon id the COUPON tab opens once; set when a distributed coupon is received.
     */
    public String couponUuid;

    public ActivityDrawerBinding binding;

    /**
     * Shows the fragment of a tab in place of the current one.
     */
    public static void addFragment(MainActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        binding.setViewModel(new DrawerViewModel(this));
        // More than one tab shows the tab layout.
        binding.setMenuIndex(MainTab.values().length);
        try {
            binding.setVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        binding.executePendingBindings();

        // The first tab added is selected, which shows HOME.
        binding.tabLayout.addOnTabSelectedListener(new MainTabListener(this));
        for (MainTab tab : MainTab.values()) {
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(tab.label));
        }
        NavigationView navView = findViewById(R.id.nav_view_service);
        navView.setNavigationItemSelectedListener(this);

        String distributeId = getIntent().getStringExtra(AppboxCouponListActivity.DISTRIBUTE_ID);
        if (!TextUtils.isEmpty(distributeId)) {
            AppboxCouponClient.distributeCoupon(this, distributeId, new AppboxAsyncCallback<AppboxCouponDistributeResponse>() {
                @Override
                public void onComplete(AppboxCouponDistributeResponse response) {
                    // Keeps the coupon id and selects the COUPON tab.
                    runOnUiThread(new jp.quavalor.appbox.membercard.ui.fragment.DispatchRunnable(MainActivity.this, 12, response));
                }

                @Override
                public void onError(AppboxError error) {
                    // Shows the error dialog.
                    runOnUiThread(new jp.quavalor.appbox.coupon.ui.fragment.DispatchRunnable(MainActivity.this, 12, error));
                }
            });
        }
        jp.quavalor.appbox.marketing.sdk.AppboxMarketing.startPushOptin(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppboxMarketingUtilsAsync.getUnreadMessagesCount(this, new UnreadCountCallback(this));
        // The in-store check starts on each resume; a store already visited today is skipped.
        new CustomInstoreChecker().checkInstore(this, true);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Class<?> screen;
        int id = item.getItemId();
        if (id == R.id.drawer_catalog_list) {
            screen = CustomAppboxCatalogListActivity.class;
        } else if (id == R.id.drawer_content_list) {
            screen = CustomAppboxContentListActivity.class;
        } else if (id == R.id.drawer_favorite_list) {
            screen = CustomAppboxFavoriteListActivity.class;
        } else if (id == R.id.drawer_store_list) {
            screen = CustomAppboxStoreListActivity.class;
        } else if (id == R.id.drawer_store_map) {
            screen = CustomAppboxStoreMapActivity.class;
        } else if (id == R.id.drawer_settings) {
            screen = CustomAppboxSettingsActivity.class;
        } else if (id == R.id.drawer_segment) {
            screen = CustomAppboxSegmentActivity.class;
        } else if (id == R.id.drawer_privacy_control) {
            screen = CustomAppboxPrivacyControlActivity.class;
        } else {
            screen = CustomAppboxInfoListActivity.class;
        }
        startActivity(new Intent(this, screen));
        binding.drawerLayout.closeDrawers();
        return true;
    }
}
