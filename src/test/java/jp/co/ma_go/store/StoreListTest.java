package jp.co.ma_go.store;

import static jp.co.ma_go.store.StoreDevice.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import app.storeui.StoreListFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreListActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStorePrefectureActivity;

@RunWith(StubServerTestRunner.class)
public class StoreListTest {
    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/store/stores");

    @Before
    public void freshDevice() {
        StoreDevice.fresh();
    }

    private List<String> storeRequests() {
        return server.requests().stream().filter(r -> r.startsWith("GET store /capi/v1/stores?")).collect(Collectors.toList());
    }

    @Test
    public void drawerListPagesRefreshesAndSendsFavorite() throws Exception {
        CustomAppboxStoreListActivity activity = Ui.openFromDrawer(R.id.drawer_store_list, CustomAppboxStoreListActivity.class);
        StoreListFragment fragment = (StoreListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.appbox_store_list_main_fragment);
        assertTrue(Ui.waitUntil(() -> fragment.adapter.getItemCount() == 20, TIMEOUT));

        // The end of the list loads the next page, a short page ends the paging.
        RecyclerView list = activity.findViewById(R.id.appbox_store_list_recyclerview);
        list.scrollToPosition(19);
        assertTrue(Ui.waitUntil(() -> fragment.adapter.getItemCount() == 23, TIMEOUT));
        list.scrollToPosition(22);
        Ui.settle(Duration.ofMillis(500));
        assertEquals(2, storeRequests().size());
        assertTrue(storeRequests().get(1).contains("offset=20"));

        // A pull to refresh searches again from the first page.
        SwipeRefreshLayout refresh = activity.findViewById(R.id.appbox_store_list_swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(Ui.waitUntil(() -> storeRequests().size() == 3 && fragment.adapter.getItemCount() == 20, TIMEOUT));

        // The rows show the user's favorites; their icons add and remove them on the favorite API.
        list.scrollToPosition(0);
        Ui.settle(Duration.ofMillis(200));
        CheckBox first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.appbox_store_list_favorite_icon);
        CheckBox third = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.appbox_store_list_favorite_icon);
        assertFalse(first.isChecked());
        assertTrue(third.isChecked());
        first.performClick();
        third.performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("{\"tmp-store-1\":{\"store\":[\"1\"]}}"), TIMEOUT));
    }

    @Test
    public void fullLastPageEndsOnAnEmptyPageAndAnEmptySearchSaysSo() {
        Intent osaka = CustomAppboxStoreListActivity.StoreListIntentBuilder.createIntent(RuntimeEnvironment.getApplication(), null, "27", null, false);
        CustomAppboxStoreListActivity activity = Robolectric.buildActivity(CustomAppboxStoreListActivity.class, osaka).setup().get();
        StoreListFragment fragment = (StoreListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.appbox_store_list_main_fragment);
        assertTrue(Ui.waitUntil(() -> fragment.adapter.getItemCount() == 20, TIMEOUT));
        RecyclerView list = activity.findViewById(R.id.appbox_store_list_recyclerview);
        list.scrollToPosition(19);
        assertTrue(Ui.waitUntil(() -> storeRequests().size() == 2 && !fragment.isLoading(), TIMEOUT));
        assertFalse(fragment.getHasNextPage());
        assertEquals(20, fragment.adapter.getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.appbox_store_list_empty_result_text_view).getVisibility());

        Intent nothing = CustomAppboxStoreListActivity.StoreListIntentBuilder.createIntent(RuntimeEnvironment.getApplication(), "該当なし", null, null, false);
        CustomAppboxStoreListActivity empty = Robolectric.buildActivity(CustomAppboxStoreListActivity.class, nothing).setup().get();
        assertTrue(Ui.waitUntil(() -> empty.findViewById(R.id.appbox_store_list_empty_result_text_view).getVisibility() == View.VISIBLE, TIMEOUT));
    }

    @Test
    public void menuOpensPrefecturePickerOrReturnsToIt() {
        CustomAppboxStoreListActivity list = Robolectric.buildActivity(CustomAppboxStoreListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_appbox_store_search);
        assertEquals(CustomAppboxStorePrefectureActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        Intent fromPicker = CustomAppboxStoreListActivity.StoreListIntentBuilder.createIntent(list, null, "13", null, true);
        CustomAppboxStoreListActivity second = Robolectric.buildActivity(CustomAppboxStoreListActivity.class, fromPicker).setup().get();
        shadowOf(second).clickMenuItem(R.id.action_appbox_store_search);
        assertTrue(second.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(second).getResultCode());
    }
}
