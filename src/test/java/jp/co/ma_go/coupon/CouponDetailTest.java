package jp.co.ma_go.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.List;

import app.coupon.detail.CouponDetailFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.coupon.ui.AppboxCouponUiManager;
import jp.quavalor.ibox.sample.ui.appbox.coupon.CustomAppboxCouponDetailActivity;
import jp.quavalor.ibox.sample.ui.appbox.coupon.CustomAppboxCouponUseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The coupon detail (through the navigator) and the use screen against the stand-in coupon API. */
@RunWith(StubServerTestRunner.class)
public class CouponDetailTest {
    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/coupon/base");

    private static final Duration WAIT = Duration.ofSeconds(15);

    @Before
    public void registeredUser() {
        CouponListTest.user();
    }

    private static FragmentActivity detail(String uuid) {
        Intent intent = AppboxCouponUiManager.getDetailViewIntent(RuntimeEnvironment.getApplication(), uuid);
        assertEquals(CustomAppboxCouponDetailActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(CustomAppboxCouponDetailActivity.class, intent).setup().get();
        assertTrue(Ui.waitUntil(() -> fragment(activity).getProgressBar().getVisibility() == View.GONE, WAIT));
        return activity;
    }

    private static CouponDetailFragment fragment(FragmentActivity activity) {
        return (CouponDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.appbox_coupon_detail_main_fragment);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Drags the swipe label to its right end and lets go. */
    private static void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** Taps the detail's use button: the use screen it starts. */
    private static Intent tapUse(FragmentActivity detail) {
        detail.findViewById(R.id.appbox_coupon_detail_button_use).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CustomAppboxCouponUseActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the use screen that the detail started (with run's extras) and hands its result back to the detail. */
    private static CustomAppboxCouponUseActivity use(FragmentActivity detail, Intent intent, Intent run) {
        CustomAppboxCouponUseActivity use = Robolectric.buildActivity(CustomAppboxCouponUseActivity.class, run).setup().get();
        swipe(use.findViewById(R.id.appbox_coupon_use_swipe));
        assertTrue(Ui.waitUntil(use::isFinishing, WAIT));
        shadowOf(detail).receiveResult(intent, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
        return use;
    }

    @Test
    public void detailShowsCouponStoreMapAndFavorite() {
        FragmentActivity activity = detail("a");
        CouponDetailFragment fragment = fragment(activity);
        List<String> texts = Ui.texts(fragment.requireView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Coupon A", "Store: Ekimae", "Ekimae Store", "Marunouchi 1-1",
                "TEL 03-0000-0001", "10:00-20:00", "Mondays", "Show this screen.", "Open map")));
        assertTrue(texts.stream().anyMatch(s -> s.startsWith("Valid until ")));
        assertTrue(Ui.waitUntil(() -> activity.findViewById(R.id.appbox_coupon_detail_thumbnail).getVisibility() == View.VISIBLE, WAIT));
        // One detail screen, the app's.
        assertEquals(List.of(fragment), activity.getSupportFragmentManager().getFragments());

        assertEquals(35.681, fragment.getMMap().getCameraPosition().target.latitude, 1e-9);
        activity.findViewById(R.id.appbox_coupon_detail_open_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:35.681,139.767?q=35.681,139.767", map.getData().toString());

        activity.findViewById(R.id.appbox_coupon_detail_favorite).performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"coupon\":[\"a\"]"), WAIT));
    }

    @Test
    public void wrongCodeIsRefusedRightCodeAndSwipeUseTheCoupon() {
        FragmentActivity activity = detail("a");
        EditText code = activity.findViewById(R.id.appbox_coupon_detail_code);
        code.setText("9999");
        activity.findViewById(R.id.appbox_coupon_detail_button_use).performClick();
        assertEquals("The coupon code is not valid.", text(activity, R.id.appbox_coupon_detail_error));
        assertNull(shadowOf(activity).getNextStartedActivity());

        code.setText("1234");
        Intent intent = tapUse(activity);
        assertEquals("1234", intent.getStringExtra("APPBOX_CODE"));
        CustomAppboxCouponUseActivity use = use(activity, intent, intent);

        assertEquals(Activity.RESULT_OK, shadowOf(use).getResultCode());
        assertEquals(1, server.records("coupon_uses").size());
        assertTrue(server.records("coupon_uses").get(0).contains("\"code\":\"1234\""));
        assertEquals("The coupon has been used.", text(activity, R.id.appbox_coupon_detail_supplement));
        assertFalse(activity.findViewById(R.id.appbox_coupon_detail_button_use).isShown());
    }

    @Test
    public void refusedUsesReturnTheirErrorToTheDetail() {
        // Two detail screens of C (one use per user): the second use is refused by the server.
        FragmentActivity first = detail("c");
        FragmentActivity second = detail("c");
        Intent firstUse = tapUse(first);
        Intent secondUse = tapUse(second);
        assertEquals(Activity.RESULT_OK, shadowOf(use(first, firstUse, firstUse)).getResultCode());
        assertEquals(100, shadowOf(use(second, secondUse, secondUse)).getResultCode());
        assertEquals("このクーポンは利用回数の上限に達しています", text(second, R.id.appbox_coupon_detail_error));
        assertEquals(1, server.records("coupon_uses").size());

        // A code the coupon does not have is refused before any use request.
        FragmentActivity coded = detail("a");
        ((EditText) coded.findViewById(R.id.appbox_coupon_detail_code)).setText("1234");
        Intent started = tapUse(coded);
        assertEquals(100, shadowOf(use(coded, started, new Intent(started).putExtra("APPBOX_CODE", "0000"))).getResultCode());
        assertEquals("入力した値が不正です。", text(coded, R.id.appbox_coupon_detail_error));
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/coupons/a/_use")));
    }

    @Test
    public void soldOutCouponCannotBeUsed() throws Exception {
        // S's one use in all is taken.
        server.load("stub-data/coupon/limits");
        FragmentActivity activity = detail("s");
        assertEquals("This coupon has no uses left.", text(activity, R.id.appbox_coupon_detail_error));
        assertFalse(activity.findViewById(R.id.appbox_coupon_detail_button_use).isEnabled());
    }

    @Test
    public void unknownCouponShowsTheServerError() {
        FragmentActivity activity = detail("zz");
        assertEquals("クーポンが見つかりません", text(activity, R.id.appbox_coupon_detail_error));
        assertFalse(activity.findViewById(R.id.appbox_coupon_detail_button_use).isEnabled());
    }
}
