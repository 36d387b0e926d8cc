package jp.co.ma_go.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.coupon.detail.CouponSectionFragment;
import app.coupon.detail.CouponSectionSingleFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.coupon.sdk.AppboxCouponFavoriteClient;
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon;
import jp.quavalor.appbox.coupon.ui.AppboxCouponUiManager;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.coupon.CustomAppboxCouponDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The coupon sections of home layouts (through the coupon navigator) against the stand-in coupon API. */
@RunWith(StubServerTestRunner.class)
public class CouponSectionTest {
    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/coupon/home");

    private static final Duration WAIT = Duration.ofSeconds(15);

    @Before
    public void registeredUser() {
        CouponListTest.user();
    }

    /** The fragment of a class shown anywhere in the activity (tab fragments hold their blocks as children). */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = find(f.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /** The coupon rows of a section, once it has shown them. */
    private static List<ViewGroup> rows(MainActivity activity, Class<? extends Fragment> type, int container) {
        assertTrue(Ui.waitUntil(() -> {
            Fragment section = find(activity.getSupportFragmentManager(), type);
            return section != null && section.getView() != null
                    && ((ViewGroup) section.requireView().findViewById(container)).getChildCount() > 0;
        }, WAIT));
        ViewGroup parent = find(activity.getSupportFragmentManager(), type).requireView().findViewById(container);
        List<ViewGroup> rows = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) rows.add((ViewGroup) parent.getChildAt(i));
        return rows;
    }

    private static List<String> names(List<ViewGroup> rows) {
        List<String> names = new ArrayList<>();
        for (ViewGroup row : rows) names.add(((AppboxCoupon) row.getTag()).name);
        return names;
    }

    @Test
    public void homeLayoutSectionsShowTheFirstCouponsAndOpenTheDetail() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A block of 2 coupons in 2 columns, and one of 3 in a single column.
        assertEquals(List.of("Coupon B", "Coupon C"), names(rows(activity, CouponSectionFragment.class, R.id.appbox_coupon_section_grid_layout)));
        List<ViewGroup> rows = rows(activity, CouponSectionSingleFragment.class, R.id.appbox_coupon_section_container);
        assertEquals(List.of("Coupon B", "Coupon C", "Coupon E"), names(rows));

        rows.get(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomAppboxCouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("c", detail.getStringExtra("KEY_COUPON_UUID"));

        // back from the detail, where the coupon became a favorite, the row shows it without sending it again
        AppboxCouponFavoriteClient.addFavorite(activity, (AppboxCoupon) rows.get(1).getTag());
        assertTrue(Ui.waitUntil(() -> favoritePosts() == 1, WAIT));
        shadowOf(activity).receiveResult(detail, Activity.RESULT_CANCELED, null);
        CheckBox heart = rows.get(1).findViewById(R.id.appbox_coupon_list_favorite);
        assertTrue(Ui.waitUntil(heart::isChecked, WAIT));
        Ui.settle(Duration.ofMillis(500));
        assertEquals(1, favoritePosts());
    }

    private long favoritePosts() {
        return server.requests().stream().filter(r -> r.startsWith("POST favorite /capi/v1/favorite/")).count();
    }

    @Test
    public void sectionWithoutCouponsShowsItsEmptyText() throws Exception {
        server.load("stub-data/coupon/empty");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment grid = AppboxCouponUiManager.getSectionFragment(2, 2);
        MainActivity.addFragment(activity, grid);
        assertTrue(Ui.waitUntil(() -> grid.getView() != null
                && Ui.texts(grid.requireView()).contains("There are no coupons."), WAIT));
    }
}
