package jp.co.ma_go.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.coupon.detail.CouponListFragment;
import app.telnefen.TelretorFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxManager;
import jp.quavalor.appbox.marketing.sdk.fcm.FcmMessageHandler;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.catalog.CustomAppboxCatalogListActivity;
import jp.quavalor.ibox.sample.ui.appbox.content.CustomAppboxContentListActivity;
import jp.quavalor.ibox.sample.ui.appbox.favorite.CustomAppboxFavoriteListActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxInfoListActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxPrivacyControlActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSegmentActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSettingsActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreListActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreMapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity: bottom tabs, distributed coupon, menu button, drawer, unread count. */
@RunWith(StubServerTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/main/app");

    private static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static boolean shows(MainActivity activity, String text) {
        return Ui.texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** Waits until the user is registered and stored, as the app does on its first resume. */
    private static void waitForUser() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(Ui.waitUntil(() -> AppboxCore.getUserId(app) != null && AppboxManager.isActive(app), Duration.ofSeconds(20)));
    }

    @Test
    public void tabsShowHomeCouponListAndMemberAndReselectRebuilds() {
        MainActivity activity = launch(null);
        assertTrue(Ui.waitUntil(() -> shows(activity, "ホーム画面"), Duration.ofSeconds(20)));
        assertEquals("home", ((TelretorFragment) shown(activity)).getScreenCode());

        activity.binding.tabLayout.getTabAt(1).select();
        assertTrue(Ui.waitUntil(() -> shows(activity, "いつでもクーポン"), Duration.ofSeconds(20)));
        assertTrue(shown(activity) instanceof CouponListFragment);

        activity.binding.tabLayout.getTabAt(2).select();
        assertTrue(Ui.waitUntil(() -> shows(activity, "会員画面"), Duration.ofSeconds(20)));
        Fragment member = shown(activity);
        assertEquals("member", ((TelretorFragment) member).getScreenCode());

        activity.binding.tabLayout.getTabAt(2).select();
        Ui.settle(Duration.ofMillis(500));
        assertNotSame(member, shown(activity));
        assertEquals("member", ((TelretorFragment) shown(activity)).getScreenCode());
    }

    @Test
    public void distributedCouponOpensCouponTabAndRefusedOneShowsError() {
        launch(null);
        waitForUser();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("APPBOX_COUPON_DISTRIBUTE", "cp-2");
        MainActivity activity = launch(intent);
        assertTrue(Ui.waitUntil(() -> shows(activity, "配布クーポン"), Duration.ofSeconds(20)));
        assertEquals(1, activity.binding.tabLayout.getSelectedTabPosition());
        assertTrue(shown(activity) instanceof CouponListFragment);
        // The id is handed to the coupon list once.
        assertEquals(null, activity.couponUuid);
        activity.binding.tabLayout.getTabAt(1).select();
        Ui.settle(Duration.ofMillis(500));
        assertEquals(null, shown(activity).getArguments());

        intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("APPBOX_COUPON_DISTRIBUTE", "cp-9");
        MainActivity refused = launch(intent);
        assertTrue(Ui.waitUntil(() -> ShadowDialog.getLatestDialog() != null, Duration.ofSeconds(20)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("クーポンが見つかりません", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, refused.binding.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void menuButtonAndDrawerOpenTheirScreens() throws Exception {
        MainActivity activity = launch(null);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Forgets what the start opened, so the test sees only what its taps open.
        }
        activity.binding.menuButton.performClick();
        assertEquals(CustomAppboxInfoListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.binding.drawerLayout.openDrawer(GravityCompat.START, false);
        Ui.settle(Duration.ofMillis(500));
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertTrue(shows(activity, activity.getString(R.string.version, version)));

        Map<Integer, Class<?>> screens = new HashMap<>();
        screens.put(R.id.drawer_catalog_list, CustomAppboxCatalogListActivity.class);
        screens.put(R.id.drawer_content_list, CustomAppboxContentListActivity.class);
        screens.put(R.id.drawer_favorite_list, CustomAppboxFavoriteListActivity.class);
        screens.put(R.id.drawer_store_list, CustomAppboxStoreListActivity.class);
        screens.put(R.id.drawer_store_map, CustomAppboxStoreMapActivity.class);
        screens.put(R.id.drawer_settings, CustomAppboxSettingsActivity.class);
        screens.put(R.id.drawer_segment, CustomAppboxSegmentActivity.class);
        screens.put(R.id.drawer_privacy_control, CustomAppboxPrivacyControlActivity.class);
        screens.put(R.id.drawer_message_list, CustomAppboxInfoListActivity.class);
        NavigationView nav = activity.findViewById(R.id.nav_view_service);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            assertTrue(nav.getMenu().performIdentifierAction(screen.getKey(), 0));
            assertEquals(screen.getValue().getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void unreadCountShowsAfterPush() throws Exception {
        MainActivity activity = launch(null);
        waitForUser();
        TextView count = activity.findViewById(R.id.unread_count);
        // The count asked for on the first resume finds no user yet.
        assertEquals(View.GONE, count.getVisibility());

        Map<String, String> push = new HashMap<>();
        push.put("push_provider", "appbox");
        push.put("id", "2001");
        push.put("message", "44GK55+l44KJ44Gb");
        push.put("has_detail", "true");
        String domain = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("APPBOX_CUSTOM_DOMAIN");
        push.put("icon", "https://static." + domain + "/img/64x64/ff0000.png");
        FcmMessageHandler.handleFcmMessage(activity, push);
        assertTrue(Ui.waitUntil(() -> count.getVisibility() == View.VISIBLE, Duration.ofSeconds(20)));
        assertEquals("2", count.getText().toString());
    }
}
