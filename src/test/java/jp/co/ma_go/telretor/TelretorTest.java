package jp.co.ma_go.telretor;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.telnefen.CustomWebViewFragment;
import app.telnefen.TelretorFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.core.sdk.AppboxCore;
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxManager;
import jp.quavalor.appbox.telretor.ui.AppboxTelretorActivity;
import jp.quavalor.appbox.telretor.ui.view.AppboxStaticObjectView;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.telretor.CustomAppboxTelretorWebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Free layouts: the HOME and MEMBER tabs of MainActivity (TelretorFragment) and the in-store layout screen. */
@RunWith(StubServerTestRunner.class)
public class TelretorTest {

    private static final Duration WAIT = Duration.ofSeconds(20);

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/telretor/layouts");

    private static MainActivity home() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Ui.waitUntil(() -> shows(activity, "アプリ"), WAIT));
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Forgets what the start opened, so a test sees only what its taps open.
        }
        return activity;
    }

    private static TelretorFragment telretor(MainActivity activity) {
        return (TelretorFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static boolean shows(Activity activity, String text) {
        return Ui.texts(activity.getWindow().getDecorView()).contains(text);
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static AppboxStaticObjectView staticObject(Activity activity, String title) {
        for (AppboxStaticObjectView view : find(activity.getWindow().getDecorView(), AppboxStaticObjectView.class, new ArrayList<>())) {
            if (view.getStaticObject().titleText.equals(title)) {
                return view;
            }
        }
        throw new AssertionError("no static object " + title);
    }

    private String requestsSince(int index) {
        List<String> requests = server.requests();
        return String.join("\n", requests.subList(index, requests.size()));
    }

    private static Intent tap(Activity activity, View view) {
        view.performClick();
        Ui.settle(Duration.ofMillis(200));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void severalTabsShowTabBarAndSwitchAndOneTabShowsNone() {
        MainActivity activity = home();
        TelretorFragment home = telretor(activity);
        assertEquals(View.VISIBLE, home.getTabLayout().getVisibility());
        assertEquals(3, home.getTabLayout().getTabCount());
        assertEquals("動的", home.getTabLayout().getTabAt(1).getText());

        home.getTabLayout().getTabAt(2).select();
        Ui.settle(Duration.ofSeconds(1));
        assertEquals(2, home.getViewPager().getCurrentItem());
        // The HTML tab shows its web view.
        WebView web = find(home.getViewPager(), WebView.class, new ArrayList<>()).get(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/web"));
        // its view made again loads the page again
        Fragment page = home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CustomWebViewFragment).findFirst().get();
        home.getChildFragmentManager().beginTransaction().detach(page).commitNow();
        home.getChildFragmentManager().beginTransaction().attach(page).commitNow();
        WebView again = page.requireView().findViewById(R.id.appbox_telretor_web_view);
        assertTrue(shadowOf(again).getLastLoadedUrl().endsWith("/page/web"));

        activity.binding.tabLayout.getTabAt(2).select();
        assertTrue(Ui.waitUntil(() -> shows(activity, "会員だけ"), WAIT));
        assertEquals(View.GONE, telretor(activity).getTabLayout().getVisibility());
        assertEquals(View.GONE, telretor(activity).getViewPager().getVisibility());
    }

    @Test
    public void staticBlockShowsObjectsAndTapsDoTheirActions() {
        MainActivity activity = home();
        AppboxStaticObjectView app = staticObject(activity, "アプリ");
        assertEquals(Color.RED, app.getTitleTextView().getCurrentTextColor());
        assertEquals(Color.BLUE, app.getBodyTextView().getCurrentTextColor());
        assertEquals(Color.GREEN, ((GradientDrawable) app.getRootLayout().getBackground()).getColor().getDefaultColor());
        assertTrue(Ui.waitUntil(() -> app.getImageView().getDrawable() != null, WAIT));

        Intent intent = tap(activity, app);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("appbox://info", intent.getDataString());
        assertEquals("https://example.test/b", tap(activity, staticObject(activity, "ブラウザ")).getDataString());
        intent = tap(activity, staticObject(activity, "ウェブビュー"));
        assertEquals(CustomAppboxTelretorWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("KEY_URL").endsWith("/page/c"));

        // A link without a URL opens nothing.
        assertEquals(null, tap(activity, staticObject(activity, "URLなし")));

        // The reader's value replaces {value} in the URL; a cancelled reader opens nothing.
        staticObject(activity, "読み取り").performClick();
        Ui.settle(Duration.ofMillis(200));
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new IntentIntegrator(activity).createScanIntent().getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        Ui.settle(Duration.ofMillis(200));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        staticObject(activity, "読み取り").performClick();
        Ui.settle(Duration.ofMillis(200));
        scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "X1"));
        Ui.settle(Duration.ofMillis(200));
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("KEY_URL").endsWith("/page/r?code=X1"));

        // The snackbar lasts 2.75 s of looper time: it is looked for at once.
        staticObject(activity, "コピー").performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("コピー\nABC-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(Ui.waitUntil(() -> shows(activity, activity.getString(R.string.appbox_telretor_copied_to_clipboard)), WAIT));
    }

    @Test
    public void carouselAutoScrollsLoopsWithIndicatorAndTapOpensLink() {
        MainActivity activity = home();
        View carousel = activity.findViewById(R.id.appbox_telretor_carousel_view_pager);
        ViewPager2 pager = (ViewPager2) carousel;
        ViewGroup indicator = activity.findViewById(R.id.appbox_telretor_pageIndicator);
        assertEquals(3, indicator.getChildCount());

        assertTrue(Ui.waitUntil(() -> pager.getCurrentItem() == 1, WAIT));
        assertTrue(indicator.getChildAt(1).isSelected());
        // After the last object the first comes again.
        assertTrue(Ui.waitUntil(() -> pager.getCurrentItem() == 3, WAIT));
        assertTrue(indicator.getChildAt(0).isSelected());
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        View page = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("一枚目", ((TextView) page.findViewById(R.id.appbox_telretor_carousel_text_view)).getText().toString());

        Intent intent = tap(activity, page);
        assertEquals(CustomAppboxTelretorWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("KEY_URL").endsWith("/page/one"));
    }

    @Test
    public void dynamicBlocksPlaceTheirSectionsWhichLoad() {
        MainActivity activity = home();
        // The info section asks for the messages only once the user is stored: HOME is built again after that.
        Context app = activity.getApplicationContext();
        assertTrue(Ui.waitUntil(() -> AppboxCore.getUserId(app) != null && AppboxManager.isActive(app), WAIT));
        int before = server.requests().size();
        activity.binding.tabLayout.getTabAt(0).select();
        // Each section asks for its items.
        String[] asked = {"GET content /capi/v1/contents", "GET catalog /capi/v1/goods", "/coupons?",
                "GET favorite /capi/v1/favorite/catalog?limit=2", "GET users /api/v1/messages/"};
        assertTrue(Ui.waitUntil(() -> telretor(activity).getChildFragmentManager().findFragmentByTag("f1") != null
                && Arrays.stream(asked).allMatch(requestsSince(before)::contains), WAIT));
        Fragment tab = telretor(activity).getChildFragmentManager().findFragmentByTag("f1");
        // A favorite block without its type and an unknown target place nothing; the member card is placed.
        assertEquals(6, tab.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void loadErrorShowsReloadWhichRetries() throws Exception {
        server.load("stub-data/telretor/none");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Ui.waitUntil(() -> telretor(activity).getErrorLayout().getVisibility() == View.VISIBLE, WAIT));

        server.load("stub-data/telretor/layouts");
        activity.findViewById(R.id.appbox_telretor_reload_button).performClick();
        assertTrue(Ui.waitUntil(() -> shows(activity, "アプリ"), WAIT));
        assertEquals(View.GONE, telretor(activity).getErrorLayout().getVisibility());
        assertEquals(View.GONE, telretor(activity).getProgressBar().getVisibility());
    }

    @Test
    public void inStoreMessageShowsAsSnackbar() {
        Intent intent = AppboxCoreUtil.getTelretorActivityIntent(RuntimeEnvironment.getApplication(), "member", "ようこそ");
        ActivityController<AppboxTelretorActivity> controller = Robolectric.buildActivity(AppboxTelretorActivity.class, intent).setup();
        Activity activity = controller.get();
        assertTrue(Ui.waitUntil(() -> shows(activity, "会員だけ"), WAIT));
        assertTrue(shows(activity, "ようこそ"));

        // Made again, as on rotation, the screen holds its one layout.
        controller.recreate();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }
}
