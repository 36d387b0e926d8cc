package jp.co.ma_go.content;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.content.ui.ContentListFragment;
import app.content.ui.ContentListTabFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.content.ui.fragment.AppboxContentListFragment;
import jp.quavalor.ibox.sample.ui.appbox.content.CustomAppboxContentDetailActivity;
import jp.quavalor.ibox.sample.ui.appbox.content.CustomAppboxContentListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubServerTestRunner.class)
public class ContentListTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/content/news");

    /** Opens the content list from the drawer of the main screen. */
    static FragmentActivity openFromDrawer() {
        return Ui.openFromDrawer(R.id.drawer_content_list, CustomAppboxContentListActivity.class);
    }

    /** The list fragment of a category, once its view is made. */
    static AppboxContentListFragment list(FragmentActivity a, int categoryId) {
        AppboxContentListFragment[] found = new AppboxContentListFragment[1];
        assertTrue(Ui.waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof AppboxContentListFragment && c.getView() != null
                            && ((AppboxContentListFragment) c).getCategoryId() == categoryId) {
                        found[0] = (AppboxContentListFragment) c;
                        return true;
                    }
                }
            }
            return false;
        }, Duration.ofSeconds(10)));
        return found[0];
    }

    static RecyclerView rows(Fragment f) {
        return f.getView().findViewById(R.id.appbox_content_list_recyclerview);
    }

    List<String> listRequests() {
        List<String> out = new ArrayList<>();
        for (String r : server.requests()) if (r.startsWith("GET content /capi/v1/contents?")) out.add(r.substring(r.indexOf('?') + 1));
        return out;
    }

    @Test
    public void tabsOfChildCategoriesPageAndRefresh() throws Exception {
        FragmentActivity a = openFromDrawer();
        TabLayout tabs = a.findViewById(R.id.appbox_content_tab_layout);
        assertTrue(Ui.waitUntil(() -> tabs.getTabCount() == 2, Duration.ofSeconds(10)));
        assertEquals("Notices", tabs.getTabAt(0).getText().toString());
        assertEquals("Columns", tabs.getTabAt(1).getText().toString());
        ContentListTabFragment tab = (ContentListTabFragment) a.getSupportFragmentManager().findFragmentById(R.id.appbox_content_list_tab_fragment);
        assertEquals(View.GONE, tab.getProgressBar().getVisibility());

        RecyclerView rv = rows(list(a, 201));
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 20, Duration.ofSeconds(10)));
        assertTrue(Ui.texts(rv).contains("Notice 1"));

        // the end of the list asks for the next page, the last one (2 of 20)
        rv.scrollToPosition(19);
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 22, Duration.ofSeconds(10)));
        assertTrue(listRequests().contains("category_ids=201&offset=20&limit=20"));
        rv.scrollToPosition(21);
        Ui.settle(Duration.ofSeconds(1));
        assertEquals(1, listRequests().stream().filter(r -> r.contains("offset=20")).count());

        // pull to refresh starts again from the first page
        SwipeRefreshLayout swipe = list(a, 201).getView().findViewById(R.id.appbox_content_list_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 20, Duration.ofSeconds(10)));
        assertEquals(2, listRequests().stream().filter(r -> r.equals("category_ids=201&offset=0&limit=20")).count());
    }

    @Test
    public void searchTakesUpToFiveWordsOfTwoLetters() {
        FragmentActivity a = openFromDrawer();
        AppboxContentListFragment notices = list(a, 201);
        RecyclerView rv = rows(notices);
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 20, Duration.ofSeconds(10)));
        SearchView search = notices.getView().findViewById(R.id.content_list_search_view);

        search.setQuery("Spring c", true);
        search.setQuery("aa bb cc dd ee ff", true);
        Ui.settle(Duration.ofSeconds(1));
        assertEquals(20, rv.getAdapter().getItemCount());
        assertFalse(listRequests().toString().contains("words"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(Ui.texts(alert.getWindow().getDecorView()).contains("Up to 5 keywords can be used."));

        // a search submitted while another is loading is the one shown
        search.setQuery("Notice", true);
        search.setQuery("Spring　column", true);
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 1, Duration.ofSeconds(10)));
        assertTrue(listRequests().contains("category_ids=201&words=Spring&words=column&offset=0&limit=20"));
        assertEquals("Spring column", Ui.texts(rv).get(0));
    }

    @Test
    public void favoriteToggleReachesServer() {
        FragmentActivity a = openFromDrawer();
        RecyclerView rv = rows(list(a, 201));
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 20, Duration.ofSeconds(10)));
        CheckBox heart = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.appbox_content_list_favorite_icon);
        heart.performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"news\":[\"1\"]"), Duration.ofSeconds(10)));
        heart.performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"news\":[]"), Duration.ofSeconds(10)));
    }

    @Test
    public void oneChildCategoryShowsOneListAndRowOpensDetail() throws Exception {
        server.load("stub-data/content/single");
        FragmentActivity a = openFromDrawer();
        AppboxContentListFragment only = list(a, 201);
        assertTrue(only instanceof ContentListFragment);
        RecyclerView rv = rows(only);
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 2, Duration.ofSeconds(10)));
        assertEquals(View.GONE, a.findViewById(R.id.appbox_content_tab_layout).getVisibility());

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomAppboxContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("KEY_CONTENT_ID", 0));
    }

    @Test
    public void listErrorShowsReloadButton() throws Exception {
        server.load("stub-data/content/broken");
        FragmentActivity a = openFromDrawer();
        AppboxContentListFragment only = list(a, 201);
        View error = only.getView().findViewById(R.id.appbox_content_error_layout);
        assertTrue(Ui.waitUntil(() -> error.getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));
        assertEquals(View.GONE, only.getView().findViewById(R.id.appbox_content_progressbar).getVisibility());

        server.load("stub-data/content/single");
        only.getView().findViewById(R.id.appbox_content_reload_button).performClick();
        assertTrue(Ui.waitUntil(() -> rows(only).getAdapter().getItemCount() == 2, Duration.ofSeconds(10)));
        assertEquals(View.GONE, error.getVisibility());
    }
}
