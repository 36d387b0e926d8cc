package jp.co.ma_go.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.content.ui.AppboxContentUiManager;
import jp.quavalor.ibox.sample.ui.appbox.content.CustomAppboxContentDetailActivity;
import jp.quavalor.ibox.sample.ui.appbox.content.CustomAppboxContentWebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubServerTestRunner.class)
public class ContentDetailTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/content/news");

    /** The detail screen of an article, started with the navigator's intent. */
    static Activity detail(int contentId) {
        Intent intent = AppboxContentUiManager.getDetailViewIntent(RuntimeEnvironment.getApplication(), contentId);
        assertEquals(CustomAppboxContentDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomAppboxContentDetailActivity.class, intent).setup().get();
    }

    static boolean shows(Activity a, String text) {
        return Ui.texts(a.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void htmlDetailShowsItsPartsAndOpensLinks() {
        Activity a = detail(30);
        assertTrue(Ui.waitUntil(() -> shows(a, "Columns") && shows(a, "Notices"), Duration.ofSeconds(10)));
        List<String> texts = Ui.texts(a.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Spring column", "2025/04/01")));
        assertEquals(View.GONE, a.findViewById(R.id.appbox_content_progressbar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.appbox_content_detail_item_new_icon).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.appbox_content_detail_body_text_view).getVisibility());
        WebView body = a.findViewById(R.id.appbox_content_detail_body_web_view);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Bright"));

        // a link marked url_in opens the in-app web view, any other link an external view
        String in = "https://static.appbox.test/page/more?abx.action=url_in";
        shadowOf(body).getWebViewClient().onPageStarted(body, in, null);
        Intent inApp = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomAppboxContentWebViewActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals(in, inApp.getStringExtra("KEY_URL"));
        shadowOf(body).getWebViewClient().onPageStarted(body, "https://example.com/out", null);
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.com/out", out.getDataString());

        Activity web = Robolectric.buildActivity(CustomAppboxContentWebViewActivity.class, inApp).setup().get();
        WebView page = web.findViewById(R.id.appbox_content_web_view);
        assertEquals(in, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onReceivedError(page, null, null);
        assertEquals("file:///android_asset/appbox_webview_error.html", shadowOf(page).getLastLoadedUrl());

        CheckBox heart = a.findViewById(R.id.appbox_content_detail_favorite_icon);
        assertTrue(heart.isShown());
        assertFalse(heart.isChecked());
    }

    @Test
    public void textDetailShowsTextBody() {
        Activity a = detail(31);
        assertTrue(Ui.waitUntil(() -> shows(a, "Closed on Sunday."), Duration.ofSeconds(10)));
        assertTrue(shows(a, "Opening hours"));
        assertEquals(View.GONE, a.findViewById(R.id.appbox_content_detail_item_new_icon).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.appbox_content_detail_body_web_view).getVisibility());
    }

    @Test
    public void missingArticleShowsErrorWithClose() {
        Activity a = detail(99);
        assertTrue(Ui.waitUntil(() -> shows(a, "Close"), Duration.ofSeconds(10)));
        assertTrue(shows(a, "Could not load. Please try again."));
        assertEquals(View.GONE, a.findViewById(R.id.appbox_content_progressbar).getVisibility());
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sectionShowsFirstItemsInOneColumnOrGrid() {
        Fragment single = AppboxContentUiManager.getSectionFragment(201, 3, 1);
        FragmentActivity a = Ui.host(single);
        ViewGroup rows = single.getView().findViewById(R.id.appbox_content_section_single_content_layout);
        assertTrue(Ui.waitUntil(() -> rows.getChildCount() == 3, Duration.ofSeconds(10)));
        assertEquals(List.of("Notice 1", "news", "Notice 2", "news", "Notice 3", "news"), Ui.texts(rows));
        assertEquals(View.GONE, single.getView().findViewById(R.id.appbox_content_progressbar).getVisibility());
        rows.getChildAt(1).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomAppboxContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("KEY_CONTENT_ID", 0));

        Fragment grid = AppboxContentUiManager.getSectionFragment(202, 4, 2);
        FragmentActivity b = Ui.host(grid);
        android.widget.GridLayout cells = grid.getView().findViewById(R.id.appbox_content_section_grid_layout);
        assertTrue(Ui.waitUntil(() -> cells.getChildCount() == 2, Duration.ofSeconds(10)));
        assertEquals(2, cells.getColumnCount());
        assertEquals("Opening hours", Ui.texts(cells.getChildAt(0)).get(0));
        cells.getChildAt(1).performClick();
        assertEquals(30, shadowOf(b).getNextStartedActivity().getIntExtra("KEY_CONTENT_ID", 0));
    }
}
