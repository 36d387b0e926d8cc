package jp.co.ma_go.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.coupon.detail.CouponListFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.coupon.sdk.AppboxCouponClient;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon;
import jp.quavalor.appbox.coupon.ui.AppboxCouponListActivity;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.coupon.CustomAppboxCouponDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The COUPON tab of MainActivity against the stand-in coupon API. */
@RunWith(StubServerTestRunner.class)
public class CouponListTest {
    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/coupon/base");

    private static final Duration WAIT = Duration.ofSeconds(15);

    /**
     * A registered user. The SDK keeps the first preferences editor it gets in a static field, which outlives a
     * test's application: it is dropped, as a new process would.
     */
    @Before
    public void registeredUser() {
        user();
    }

    static void user() {
        RuntimeEnvironment.getApplication().getSharedPreferences("jp.quavalor.appbox_prefs", 0).edit()
                .putString("appbox_user_id", "u-coupon").commit();
    }

    /** MainActivity with its COUPON tab selected. */
    private static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.binding.tabLayout.getTabAt(MainActivity.MainTab.COUPON.ordinal()).select();
        return activity;
    }

    /** The COUPON tab's list, once it has read its first page. */
    private static CouponListFragment couponTab(MainActivity activity) {
        assertTrue(Ui.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof CouponListFragment, WAIT));
        CouponListFragment f = (CouponListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(Ui.waitUntil(() -> f.getMPage() > 1 && !f.getMIsLoading(), WAIT));
        return f;
    }

    private static List<String> names(CouponListFragment f) {
        List<String> names = new ArrayList<>();
        for (AppboxCoupon c : f.getMCouponList()) names.add(c.name);
        return names;
    }

    /** Scrolls down until the list has read its empty last page. */
    private static List<String> pageToEnd(CouponListFragment f) {
        assertTrue(Ui.waitUntil(() -> {
            // Up a little and down again, as a user does at the end of the list.
            if (!f.getMIsLoading()) f.getMRecyclerView().scrollBy(0, -50);
            if (!f.getMIsLoading()) f.getMRecyclerView().scrollBy(0, 3000);
            return f.isLastPage() && !f.getMIsLoading();
        }, WAIT));
        return names(f);
    }

    @Test
    public void listIsSortedPagedAndHidesCouponsUsedBeforeTheDisplayPeriod() {
        MainActivity activity = main();
        CouponListFragment list = couponTab(activity);

        // D was used up 4 days ago (display period 3 days): gone; E, used up 2 days ago, stays.
        assertEquals(List.of("Coupon B", "Coupon C", "Coupon E", "Coupon A"), pageToEnd(list));
        assertEquals(3, server.requests().stream().filter(r -> r.matches(".*/coupons\\?sort=priority&order=desc&page=[123]")).count());

        list.getMRecyclerView().scrollToPosition(0);
        Ui.settle(Duration.ofMillis(300));
        ((Spinner) list.getMRecyclerView().findViewById(R.id.appbox_coupon_sort_spinner)).setSelection(1);
        Ui.settle(Duration.ofMillis(300));
        assertEquals(List.of("Coupon A", "Coupon C", "Coupon E", "Coupon B"), pageToEnd(list));
        assertTrue(server.requests().stream().anyMatch(r -> r.endsWith("sort=usable_end_date&order=asc&page=1")));

        // a sort picked while the other sort's first page loads shows only its own coupons
        list.onChangeSort(0);
        list.onChangeSort(1);
        assertEquals(List.of("Coupon A", "Coupon C", "Coupon E", "Coupon B"), pageToEnd(list));
    }

    @Test
    public void favoriteToggleReachesTheServerAndTapOpensTheDetail() throws Exception {
        MainActivity activity = main();
        CouponListFragment list = couponTab(activity);
        RecyclerView rows = list.getMRecyclerView();
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(1);

        first.itemView.findViewById(R.id.appbox_coupon_list_favorite).performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"coupon\":[\"b\"]"), WAIT));
        first.itemView.findViewById(R.id.appbox_coupon_list_favorite).performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"coupon\":[]"), WAIT));

        // B's row opens its detail through the navigator; coming back from it, where B was used, the row
        // shows B used up, on the day the server gives, and no longer opens.
        first.itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomAppboxCouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("b", detail.getStringExtra("KEY_COUPON_UUID"));
        AppboxCouponClient.useCoupon(activity, "b", null, null);
        assertTrue(Ui.waitUntil(() -> server.records("coupon_uses").size() == 1, WAIT));
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, null);
        assertTrue(Ui.waitUntil(() -> list.getMCouponList().get(0).isUsedCoupon(), WAIT));
        Ui.settle(Duration.ofMillis(300));
        assertTrue(Ui.texts(rows.findViewHolderForAdapterPosition(1).itemView).contains("USED"));
        long usedAt = new JSONObject(server.records("coupon_uses").get(0)).getLong("time");
        assertTrue(Ui.texts(rows.findViewHolderForAdapterPosition(1).itemView).contains(
                "Used on " + new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.JAPAN).format(usedAt * 1000L)));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(detail.getComponent(), started.getComponent());
        }
    }

    @Test
    public void distributedCouponIsAddedAndScrolledTo() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("jp.co.ma_go", MainActivity.class.getName())
                .putExtra(AppboxCouponListActivity.DISTRIBUTE_ID, "g");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        CouponListFragment list = couponTab(activity);

        assertEquals(List.of("Coupon B", "Coupon C", "Coupon E", "Coupon G"), names(list).subList(0, 4));
        // G's row (after the sort row and three coupons) is scrolled into view.
        LinearLayoutManager layout = (LinearLayoutManager) list.getMRecyclerView().getLayoutManager();
        assertTrue(Ui.waitUntil(() -> layout.findLastCompletelyVisibleItemPosition() >= 4
                && layout.findFirstCompletelyVisibleItemPosition() > 0, WAIT));
        assertTrue(server.stateJson().contains("\"distributed\":{\"u-coupon\":[\"g\"]}"));
    }

    @Test
    public void couponWithoutAUserLimitStaysListedAfterItsUse() throws Exception {
        // U (no limit per user) and S (sold out) were both used 4 days ago: only U stays.
        server.load("stub-data/coupon/limits");
        assertEquals(List.of("Coupon U"), names(couponTab(main())));
    }

    @Test
    public void noCouponsShowsTheEmptyText() throws Exception {
        server.load("stub-data/coupon/empty");
        MainActivity activity = main();
        CouponListFragment list = couponTab(activity);
        assertTrue(list.isLastPage());
        assertTrue(Ui.texts(list.requireView()).contains("There are no coupons."));
    }
}
