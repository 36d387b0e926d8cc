package jp.co.ma_go.startup;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.core.sdk.view.NetworkImageView;
import jp.quavalor.appbox.startup.sdk.AppboxStartupUtils;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.startup.CustomAppboxStartupTutorialListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial of a first run: enabled pages only, next / back / finish, then the screen the splash wrapped. */
@RunWith(StubServerTestRunner.class)
public class TutorialTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/startup/first-run");

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tutorialShowsEnabledPagesAndFinishesIntoTheWrappedIntent() {
        CustomAppboxStartupTutorialListActivity tutorial = open();
        ViewPager2 pager = tutorial.findViewById(R.id.appbox_startup_tutorial_viewpager);
        TextView button = tutorial.findViewById(R.id.appbox_startup_tutorial_footer_button);
        View page = page(tutorial, 0);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(3, ((LinearLayout) tutorial.findViewById(R.id.appbox_startup_tutorial_page_indicator)).getChildCount());
        assertEquals("Next", button.getText().toString());
        assertEquals("Page A", footer(page));
        assertTrue(page.findViewById(R.id.appbox_startup_tutorial_image_container).isShown());
        NetworkImageView image = page.findViewById(R.id.appbox_startup_tutorial_body_imageview);
        assertTrue(Ui.waitUntil(() -> image.getDrawable() != null, Duration.ofSeconds(10)));

        button.performClick();
        page = page(tutorial, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Page B", footer(page));
        assertTrue(page.findViewById(R.id.appbox_startup_tutorial_text_container).isShown());
        assertEquals("Body B", ((TextView) page.findViewById(R.id.appbox_startup_tutorial_body_textview)).getText().toString());

        tutorial.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        button.performClick();
        button.performClick();
        page = page(tutorial, 2);
        assertEquals("Page C", footer(page));
        assertEquals("Start", button.getText().toString());
        WebView web = page.findViewById(R.id.appbox_startup_tutorial_webview);
        assertTrue(web.isShown());
        assertEquals("https://static.appbox.test:18443/page/terms", shadowOf(web).getLastLoadedUrl());
        assertEquals(0, AppboxStartupUtils.retrieveTutorialViewCount(app));

        button.performClick();
        assertEquals(1, AppboxStartupUtils.retrieveTutorialViewCount(app));
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void backOnTheFirstPageClosesWithoutRecordingASeenTutorial() {
        CustomAppboxStartupTutorialListActivity tutorial = open();
        page(tutorial, 0);
        tutorial.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(tutorial.isFinishing());
        assertEquals(0, AppboxStartupUtils.retrieveTutorialViewCount(app));
        assertEquals(null, shadowOf(tutorial).getNextStartedActivity());
    }

    @Test
    public void errorShowsTheReloadButtonAndReloadRetries() throws Exception {
        server.load("stub-data/startup/forced");
        CustomAppboxStartupTutorialListActivity tutorial = open();
        View error = tutorial.findViewById(R.id.appbox_startup_error_layout);
        assertTrue(Ui.waitUntil(error::isShown, Duration.ofSeconds(10)));
        assertEquals("Reload", ((TextView) tutorial.findViewById(R.id.appbox_startup_reload_button)).getText().toString());

        server.load("stub-data/startup/first-run");
        tutorial.findViewById(R.id.appbox_startup_reload_button).performClick();
        assertFalse(error.isShown());
        assertEquals("Page A", footer(page(tutorial, 0)));
    }

    /** The tutorial as the splash opens it on a first run, wrapping the main screen. */
    private CustomAppboxStartupTutorialListActivity open() {
        Intent intent = new Intent(app, CustomAppboxStartupTutorialListActivity.class)
                .putExtra("KEY_INTENT", new Intent(app, MainActivity.class));
        return Robolectric.buildActivity(CustomAppboxStartupTutorialListActivity.class, intent).setup().get();
    }

    /** The view of the pager's page at a position, once it is shown. */
    private static View page(CustomAppboxStartupTutorialListActivity tutorial, int position) {
        View[] view = new View[1];
        assertTrue(Ui.waitUntil(() -> {
            Fragment f = tutorial.getSupportFragmentManager().findFragmentByTag("f" + position);
            view[0] = f == null ? null : f.getView();
            return view[0] != null && view[0].isShown();
        }, Duration.ofSeconds(10)));
        assertNotNull(view[0]);
        return view[0];
    }

    private static String footer(View page) {
        return ((TextView) page.findViewById(R.id.appbox_startup_tutorial_footer_textview)).getText().toString();
    }
}
