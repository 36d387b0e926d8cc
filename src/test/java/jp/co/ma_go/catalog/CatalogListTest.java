package jp.co.ma_go.catalog;

import android.app.Activity;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.catalog.detail.CatalogListFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogFavoriteClient;
import jp.quavalor.ibox.sample.ui.appbox.catalog.CustomAppboxCatalogDetailActivity;
import jp.quavalor.ibox.sample.ui.appbox.catalog.CustomAppboxCatalogListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubServerTestRunner.class)
public class CatalogListTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/catalog/shop");

    /** Opens the catalog list from the drawer of the main screen. */
    static FragmentActivity openFromDrawer() {
        return Ui.openFromDrawer(R.id.drawer_catalog_list, CustomAppboxCatalogListActivity.class);
    }

    /** The list fragment of a category, once its view is made. */
    static CatalogListFragment fragment(FragmentActivity a, int categoryId) {
        CatalogListFragment[] found = new CatalogListFragment[1];
        assertTrue(Ui.waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof CatalogListFragment && c.getView() != null
                            && ((CatalogListFragment) c).getCategoryId() == categoryId) {
                        found[0] = (CatalogListFragment) c;
                        return true;
                    }
                }
            }
            return false;
        }, Duration.ofSeconds(10)));
        return found[0];
    }

    /** The list fragment of a category, once it shows rows. */
    static CatalogListFragment list(FragmentActivity a, int categoryId) {
        CatalogListFragment f = fragment(a, categoryId);
        assertTrue(Ui.waitUntil(() -> rows(f).getAdapter().getItemCount() > 0, Duration.ofSeconds(10)));
        return f;
    }

    static RecyclerView rows(Fragment f) {
        return f.getView().findViewById(R.id.appbox_catalog_list_recyclerview);
    }

    List<String> goodsRequests() {
        List<String> out = new ArrayList<>();
        for (String r : server.requests()) if (r.startsWith("GET catalog /capi/v1/goods?")) out.add(r.substring(r.indexOf('?') + 1));
        return out;
    }

    @Test
    public void tabsOfChildCategoriesPageAndRefresh() throws Exception {
        FragmentActivity a = openFromDrawer();
        TabLayout tabs = a.findViewById(R.id.appbox_catalog_tab_layout);
        assertTrue(Ui.waitUntil(() -> tabs.getTabCount() == 2, Duration.ofSeconds(10)));
        assertEquals("Shirts", tabs.getTabAt(0).getText().toString());
        assertEquals("Goods", tabs.getTabAt(1).getText().toString());

        CatalogListFragment shirts = list(a, 101);
        RecyclerView rv = rows(shirts);
        assertEquals(20, rv.getAdapter().getItemCount());
        assertTrue(Ui.texts(rv).contains("Shirt 1"));

        // the end of the list asks for the next page, which is the last one (2 of 20)
        rv.scrollToPosition(19);
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 22, Duration.ofSeconds(10)));
        assertTrue(goodsRequests().contains("category_ids=101&offset=20&limit=20"));
        rv.scrollToPosition(21);
        Ui.settle(Duration.ofSeconds(1));
        assertEquals(1, goodsRequests().stream().filter(r -> r.contains("offset=20")).count());

        // pull to refresh starts again from the first page
        SwipeRefreshLayout swipe = shirts.getView().findViewById(R.id.appbox_catalog_list_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 20, Duration.ofSeconds(10)));
        assertEquals(2, goodsRequests().stream().filter(r -> r.equals("category_ids=101&offset=0&limit=20")).count());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void searchNeedsTwoLetters() {
        FragmentActivity a = openFromDrawer();
        CatalogListFragment shirts = list(a, 101);
        SearchView search = shirts.getView().findViewById(R.id.appbox_catalog_list_search_view);
        RecyclerView rv = rows(shirts);

        search.setQuery("2", true);
        Ui.settle(Duration.ofSeconds(1));
        assertEquals(20, rv.getAdapter().getItemCount());
        assertFalse(goodsRequests().toString().contains("keyword"));

        search.setQuery("21", true);
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 1, Duration.ofSeconds(10)));
        assertTrue(goodsRequests().contains("category_ids=101&keyword=21&offset=0&limit=20"));
        assertEquals("Shirt 21", Ui.texts(rv).get(0));

        // a search submitted while another is loading is the one shown
        search.setQuery("12", true);
        search.setQuery("zz", true);
        View empty = shirts.getView().findViewById(R.id.appbox_catalog_list_empty_result_text_view);
        assertTrue(Ui.waitUntil(() -> empty.getVisibility() == View.VISIBLE, Duration.ofSeconds(10)));
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void favoriteToggleReachesServer() {
        FragmentActivity a = openFromDrawer();
        RecyclerView rv = rows(list(a, 101));
        CheckBox heart = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.appbox_catalog_list_favorite_icon);
        assertFalse(heart.isChecked());
        heart.performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"catalog\":[\"1\"]"), Duration.ofSeconds(10)));

        // the row keeps its heart when it is bound again
        rv.getAdapter().notifyItemChanged(0);
        Ui.settle(Duration.ofMillis(300));
        CheckBox again = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.appbox_catalog_list_favorite_icon);
        assertTrue(again.isChecked());

        again.performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"catalog\":[]"), Duration.ofSeconds(10)));
    }

    @Test
    public void oneChildCategoryShowsOneListAndRowOpensDetail() throws Exception {
        server.load("stub-data/catalog/single");
        FragmentActivity a = openFromDrawer();
        CatalogListFragment only = list(a, 101);
        assertEquals(View.GONE, a.findViewById(R.id.appbox_catalog_tab_layout).getVisibility());
        assertEquals(2, rows(only).getAdapter().getItemCount());

        rows(only).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomAppboxCatalogDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("KEY_GOODS_ID", 0));

        // back from the detail, where the goods became a favorite, the row shows it
        AppboxCatalogFavoriteClient.addFavorite(a, 2);
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"catalog\":[\"2\"]"), Duration.ofSeconds(10)));
        shadowOf(a).receiveResult(detail, Activity.RESULT_CANCELED, null);
        assertTrue(Ui.waitUntil(() -> ((CheckBox) rows(only).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.appbox_catalog_list_favorite_icon)).isChecked(), Duration.ofSeconds(10)));
    }

    @Test
    public void loadErrorsOfFirstAndLaterPagesOfferReload() throws Exception {
        server.load("stub-data/catalog/broken");
        FragmentActivity a = openFromDrawer();
        CatalogListFragment shirts = fragment(a, 101);
        View error = shirts.getView().findViewById(R.id.appbox_catalog_error_layout);
        assertTrue(Ui.waitUntil(error::isShown, Duration.ofSeconds(10)));
        server.load("stub-data/catalog/shop");
        shirts.getView().findViewById(R.id.appbox_catalog_reload_button).performClick();
        assertEquals(shirts, list(a, 101));
        assertFalse(error.isShown());

        // a later page that fails keeps the rows and offers to load it again
        server.load("stub-data/catalog/broken");
        RecyclerView rv = rows(shirts);
        rv.scrollToPosition(19);
        assertTrue(Ui.waitUntil(() -> Ui.texts(a.getWindow().getDecorView()).contains("Reload"), Duration.ofSeconds(10)));
        assertEquals(20, rv.getAdapter().getItemCount());
        server.load("stub-data/catalog/shop");
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 22, Duration.ofSeconds(10)));
    }
}
