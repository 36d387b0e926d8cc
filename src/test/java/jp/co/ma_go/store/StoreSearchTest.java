package jp.co.ma_go.store;

import static jp.co.ma_go.store.StoreDevice.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import app.storeui.StoreListFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.store.sdk.AppboxStoreDataClient;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreListActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreMapActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStorePrefectureActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreSearchActivity;

@RunWith(StubServerTestRunner.class)
public class StoreSearchTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/store/stores");

    @Before
    public void freshDevice() {
        StoreDevice.fresh();
    }

    /** Opens a list screen from its intent and waits for its first page. */
    static List<String> listedNames(Intent intent) {
        CustomAppboxStoreListActivity list = Robolectric.buildActivity(CustomAppboxStoreListActivity.class, intent).setup().get();
        StoreListFragment fragment = (StoreListFragment) list.getSupportFragmentManager().findFragmentById(R.id.appbox_store_list_main_fragment);
        assertTrue(Ui.waitUntil(() -> !fragment.isLoading() && fragment.getPage() > 0, TIMEOUT));
        return Ui.texts(list.findViewById(R.id.appbox_store_list_recyclerview));
    }

    @Test
    public void pickerLoadsPrefecturesThenCitiesAndSearches() {
        CustomAppboxStorePrefectureActivity picker = Robolectric.buildActivity(CustomAppboxStorePrefectureActivity.class).setup().get();
        Spinner prefectures = picker.findViewById(R.id.appbox_store_search_prefecture_spinner);
        Spinner cities = picker.findViewById(R.id.appbox_store_search_city_spinner);
        Button search = picker.findViewById(R.id.appbox_store_search_search_button);
        assertTrue(Ui.waitUntil(() -> prefectures.getCount() == 3, TIMEOUT));
        assertFalse(search.isEnabled());

        prefectures.setSelection(1);
        assertTrue(Ui.waitUntil(() -> cities.getCount() == 4, TIMEOUT));
        assertTrue(server.requests().contains("GET store /capi/v1/cities/13"));
        cities.setSelection(3);
        Ui.settle(Duration.ofMillis(200));
        assertTrue(search.isEnabled());
        search.performClick();

        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals("13104", intent.getStringExtra("KEY_CITY"));
        assertEquals(List.of("新宿店", "東京都新宿区西新宿2-2"), listedNames(intent));
        assertEquals("CITY", AppboxStoreDataClient.getSearchHistory(picker).get(0).type);
        // The list's search menu comes back here with RESULT_OK, which closes the picker too.
        shadowOf(picker).receiveResult(intent, android.app.Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());

        // Its history row searches that city again.
        CustomAppboxStoreSearchActivity screen = Robolectric.buildActivity(CustomAppboxStoreSearchActivity.class).setup().get();
        Ui.settle(Duration.ofMillis(200));
        RecyclerView rows = screen.findViewById(R.id.appbox_store_search_recycler_view);
        assertEquals("東京都新宿区", Ui.texts(rows.findViewHolderForAdapterPosition(3).itemView).get(0));
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("13", intent.getStringExtra("KEY_PREFECTURE"));
        assertEquals("13104", intent.getStringExtra("KEY_CITY"));
    }

    @Test
    public void pickerWithoutPrefectureCannotSearchAndWithoutCitySearchesThePrefecture() {
        CustomAppboxStorePrefectureActivity picker = Robolectric.buildActivity(CustomAppboxStorePrefectureActivity.class).setup().get();
        Spinner prefectures = picker.findViewById(R.id.appbox_store_search_prefecture_spinner);
        Spinner cities = picker.findViewById(R.id.appbox_store_search_city_spinner);
        Button search = picker.findViewById(R.id.appbox_store_search_search_button);
        assertTrue(Ui.waitUntil(() -> prefectures.getCount() == 3, TIMEOUT));
        prefectures.setSelection(1);
        assertTrue(Ui.waitUntil(() -> cities.getCount() == 4, TIMEOUT));
        prefectures.setSelection(0);
        Ui.settle(Duration.ofMillis(200));
        assertFalse(search.isEnabled());
        assertEquals(0, cities.getCount());

        prefectures.setSelection(2);
        assertTrue(Ui.waitUntil(() -> cities.getCount() == 2, TIMEOUT));
        search.performClick();
        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertEquals("27", intent.getStringExtra("KEY_PREFECTURE"));
        assertEquals(null, intent.getStringExtra("KEY_CITY"));
        assertEquals("PREFECTURE", AppboxStoreDataClient.getSearchHistory(picker).get(0).type);

        // Another prefecture picked while the first one's cities still load gets its own cities.
        prefectures.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        prefectures.setSelection(2);
        assertTrue(Ui.waitUntil(() -> cities.getCount() > 0, TIMEOUT));
        Ui.settle(Duration.ofMillis(300));
        assertEquals(2, cities.getCount());
    }

    @Test
    public void keywordSearchTrimsRecordsHistoryAndSearchesAgainFromIt() {
        // The map's search box opens the search screen.
        CustomAppboxStoreMapActivity map = Robolectric.buildActivity(CustomAppboxStoreMapActivity.class).setup().get();
        map.findViewById(R.id.appbox_store_map_search_view).performClick();
        Intent open = shadowOf(map).getNextStartedActivity();
        assertEquals(CustomAppboxStoreSearchActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<CustomAppboxStoreSearchActivity> controller = Robolectric.buildActivity(CustomAppboxStoreSearchActivity.class, open).setup();
        CustomAppboxStoreSearchActivity screen = controller.get();
        RecyclerView rows = screen.findViewById(R.id.appbox_store_search_recycler_view);
        Ui.settle(Duration.ofMillis(200));
        SearchView keyword = (SearchView) rows.findViewHolderForAdapterPosition(0).itemView;
        keyword.setQuery("  駅前\n", true);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("駅前", intent.getStringExtra("KEY_KEYWORD"));
        assertEquals(List.of("駅前店", "東京都千代田区丸の内1-1"), listedNames(intent));

        // Eleven more searches: the history shows the ten newest, a repeated one on top.
        for (int i = 1; i <= 11; i++) {
            keyword.setQuery("店" + i, true);
        }
        keyword.setQuery("店5", true);
        controller.pause().resume();
        Ui.settle(Duration.ofMillis(200));
        assertEquals(13, rows.getAdapter().getItemCount());
        rows.scrollToPosition(3);
        Ui.settle(Duration.ofMillis(200));
        shadowOf(screen).clearNextStartedActivities();
        rows.findViewHolderForAdapterPosition(3).itemView.performClick();
        intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("店5", intent.getStringExtra("KEY_KEYWORD"));

        // A keyword typed but not searched stays when the screen is made again.
        ((SearchView) rows.findViewHolderForAdapterPosition(0).itemView).setQuery("カフェ", false);
        controller.recreate();
        Ui.settle(Duration.ofMillis(200));
        RecyclerView again = controller.get().findViewById(R.id.appbox_store_search_recycler_view);
        assertEquals("カフェ", ((SearchView) again.findViewHolderForAdapterPosition(0).itemView).getQuery().toString());
    }
}
