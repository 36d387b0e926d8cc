package jp.co.ma_go.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.favorite.ui.FavoriteListFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogFavoriteClient;
import jp.quavalor.appbox.content.sdk.AppboxContentFavoriteClient;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.catalog.CustomAppboxCatalogDetailActivity;
import jp.quavalor.ibox.sample.ui.appbox.content.CustomAppboxContentDetailActivity;
import jp.quavalor.ibox.sample.ui.appbox.favorite.CustomAppboxFavoriteListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favorite list screen (one tab per service, paged rows from each module, hearts, detail) and the favorite section. */
@RunWith(StubServerTestRunner.class)
public class FavoriteListTest {
    static final Duration TIMEOUT = Duration.ofSeconds(10);

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/favorite/mine");

    @Before
    public void user() {
        Device.fresh("fav-1");
    }

    /** Opens the favorite list from the drawer of the main screen. */
    static FragmentActivity openFromDrawer() {
        return Ui.openFromDrawer(R.id.drawer_favorite_list, CustomAppboxFavoriteListActivity.class);
    }

    /** The tabs, once the categories are loaded. */
    static TabLayout tabs(FragmentActivity a) {
        TabLayout tabs = a.findViewById(R.id.appbox_favorite_tab_layout);
        assertTrue(Ui.waitUntil(() -> tabs.getTabCount() == 4, TIMEOUT));
        return tabs;
    }

    /** The list page of a service, once it shows rows. */
    static FavoriteListFragment list(FragmentActivity a, String service) {
        FavoriteListFragment[] found = new FavoriteListFragment[1];
        assertTrue(service, Ui.waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof FavoriteListFragment && service.equals(((FavoriteListFragment) c).getService())
                            && c.getView() != null && rows(c).getAdapter().getItemCount() > 0) {
                        found[0] = (FavoriteListFragment) c;
                        return true;
                    }
                }
            }
            return false;
        }, TIMEOUT));
        return found[0];
    }

    static RecyclerView rows(Fragment f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    static CheckBox heart(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.favorite_list_item_favorite_icon);
    }

    @Test
    public void tabPerServiceShowsItsFavoritesFromItsModule() {
        FragmentActivity a = openFromDrawer();
        TabLayout tabs = tabs(a);
        assertEquals("News", tabs.getTabAt(0).getText().toString());
        assertEquals("Stores", tabs.getTabAt(3).getText().toString());

        // newest favorite first, title and headline from the module's common list
        assertEquals(Arrays.asList("News 12", "second", "News 11", "first"), Ui.texts(rows(list(a, "news"))));
        tabs.getTabAt(2).select();
        assertEquals(Arrays.asList("Coupon A", "10% off"), Ui.texts(rows(list(a, "coupon"))));
        tabs.getTabAt(3).select();
        assertEquals(Arrays.asList("Store 31", "Ginza 1"), Ui.texts(rows(list(a, "store"))));
        tabs.getTabAt(1).select();
        assertEquals("Goods 21", Ui.texts(rows(list(a, "catalog"))).get(0));
        assertTrue(heart(rows(list(a, "catalog")), 0).isChecked());
    }

    List<String> catalogPages() {
        List<String> pages = server.requests();
        pages.removeIf(r -> !r.startsWith("GET favorite /capi/v1/favorite/catalog?"));
        return pages;
    }

    @Test
    public void pagingStopsAfterAShortOrAnEmptyPage() {
        FragmentActivity a = openFromDrawer();
        tabs(a).getTabAt(1).select();
        RecyclerView rv = rows(list(a, "catalog"));
        assertEquals(20, rv.getAdapter().getItemCount());
        rv.scrollToPosition(19);
        assertTrue(Ui.waitUntil(() -> rv.getAdapter().getItemCount() == 21, TIMEOUT));
        rv.scrollToPosition(20);
        Ui.settle(Duration.ofSeconds(1));
        assertEquals(2, catalogPages().size());
        assertTrue(catalogPages().get(1), catalogPages().get(1).contains("offset=20"));

        // 20 favorites: the second page is empty, which ends the list without calling it empty
        Device.fresh("fav-3");
        FragmentActivity b = openFromDrawer();
        tabs(b).getTabAt(1).select();
        FavoriteListFragment full = list(b, "catalog");
        rows(full).scrollToPosition(19);
        assertTrue(Ui.waitUntil(() -> catalogPages().size() == 4, TIMEOUT));
        Ui.settle(Duration.ofSeconds(1));
        assertEquals(20, rows(full).getAdapter().getItemCount());
        assertEquals(View.GONE, full.getView().findViewById(R.id.appbox_favorite_list_empty_layout).getVisibility());
    }

    @Test
    public void heartRemovesAndAddsAgainWithItsEvent() {
        FragmentActivity a = openFromDrawer();
        RecyclerView rv = rows(list(a, "news"));
        heart(rv, 0).performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"news\":[\"11\"]"), TIMEOUT));
        heart(rv, 0).performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"news\":[\"11\",\"12\"]"), TIMEOUT));
        List<String> events = Device.events();
        events.removeIf(e -> !e.startsWith("_S.content."));
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("_S.content.unfavorite contentId=12&"));
        assertTrue(events.get(1), events.get(1).startsWith("_S.content.favorite contentId=12&"));
    }

    @Test
    public void rowOpensDetailAndTheHeartFollowsWhatTheDetailDid() {
        FragmentActivity a = openFromDrawer();
        tabs(a).getTabAt(1).select();
        RecyclerView rv = rows(list(a, "catalog"));
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomAppboxCatalogDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(21, detail.getIntExtra("KEY_GOODS_ID", 0));

        // the detail screen takes the goods out of the favorites, then the user comes back
        AppboxCatalogFavoriteClient.deleteFavorite(a, 21);
        assertTrue(Ui.waitUntil(() -> !server.stateJson().contains("\"21\""), TIMEOUT));
        shadowOf(a).receiveResult(detail, Activity.RESULT_OK, null);
        assertTrue(Ui.waitUntil(() -> !heart(rv, 0).isChecked(), TIMEOUT));
        assertTrue(server.requests().contains("GET favorite /capi/v1/favorite/catalog?object_ids=21"));
    }

    @Test
    public void addedFromAModuleIsListedAndChecked() {
        AppboxCatalogFavoriteClient.addFavorite(Device.fresh("fav-2"), 7);
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"fav-2\":{\"catalog\":[\"7\"]}"), TIMEOUT));
        Boolean[] checked = new Boolean[1];
        AppboxCatalogFavoriteClient.checkFavoriteStatus(Device.fresh("fav-2"), 7, new jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                checked[0] = result;
            }

            @Override
            public void onError(jp.quavalor.appbox.core.sdk.model.AppboxError error) {
                checked[0] = false;
            }
        });
        assertTrue(Ui.waitUntil(() -> checked[0] != null, TIMEOUT));
        assertTrue(checked[0]);

        FragmentActivity a = openFromDrawer();
        tabs(a).getTabAt(1).select();
        RecyclerView rv = rows(list(a, "catalog"));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Goods 7", Ui.texts(rv).get(0));
    }

    @Test
    public void sectionOfTheHomeLayoutShowsTheFirstFavoritesAndFollowsTheDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Ui.waitUntil(() -> Ui.texts(main.getWindow().getDecorView()).contains("News 12"), TIMEOUT));
        assertFalse(Ui.texts(main.getWindow().getDecorView()).contains("News 11"));
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET favorite /capi/v1/favorite/news?") && r.contains("limit=1")));
        while (shadowOf(main).getNextStartedActivity() != null) {
            // forgets what the start opened
        }

        CheckBox heart = main.findViewById(R.id.favorite_list_item_favorite_icon);
        heart.performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"news\":[\"11\"]"), TIMEOUT));

        ((View) heart.getParent()).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomAppboxContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(12, detail.getIntExtra("KEY_CONTENT_ID", 0));
        // the detail screen adds the article again, then the user comes back
        AppboxContentFavoriteClient.addFavorite(main, 12);
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"news\":[\"11\",\"12\"]"), TIMEOUT));
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
        assertTrue(Ui.waitUntil(heart::isChecked, TIMEOUT));
        // the heart set by the check is not sent again
        Ui.settle(Duration.ofMillis(500));
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST favorite")).count());
    }

    @Test
    public void refreshAfterAnEmptyListHidesTheEmptyText() throws Exception {
        Context device = Device.fresh("fav-4");
        FavoriteListFragment list = new FavoriteListFragment();
        Bundle args = new Bundle();
        args.putString("KEY_SERVICE", "news");
        list.setArguments(args);
        Ui.host(list);
        View empty = list.getView().findViewById(R.id.appbox_favorite_list_empty_layout);
        assertTrue(Ui.waitUntil(() -> empty.getVisibility() == View.VISIBLE, TIMEOUT));

        // an article is added, then the user pulls to refresh
        AppboxContentFavoriteClient.addFavorite(device, 12);
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("\"fav-4\":{\"news\":[\"12\"]}"), TIMEOUT));
        SwipeRefreshLayout swipe = list.getView().findViewById(R.id.appbox_favorite_list_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertTrue(Ui.waitUntil(() -> rows(list).getAdapter().getItemCount() == 1, TIMEOUT));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void refusedServiceShowsReloadAndItsRowsOpenNothing() {
        FavoriteListFragment list = new FavoriteListFragment();
        Bundle args = new Bundle();
        args.putString("KEY_SERVICE", "favorite");
        list.setArguments(args);
        FragmentActivity a = Ui.host(list);
        View error = list.getView().findViewById(R.id.appbox_favorite_error_layout);
        assertTrue(Ui.waitUntil(() -> error.getVisibility() == View.VISIBLE, TIMEOUT));

        list.getView().findViewById(R.id.appbox_favorite_reload_button).performClick();
        assertTrue(Ui.waitUntil(() -> server.requests().stream().filter(r -> r.contains("/favorite/favorite?")).count() == 2, TIMEOUT));

        // a service without a detail screen gives no intent: the tap opens nothing
        list.onItemClick("1");
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
