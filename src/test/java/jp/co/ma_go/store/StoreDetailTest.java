package jp.co.ma_go.store;

import static jp.co.ma_go.store.StoreDevice.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.store.navigation.StoreDetailNavigator;
import app.storeui.StoreListFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreDetailActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreListActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreWebViewActivity;

@RunWith(StubServerTestRunner.class)
public class StoreDetailTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/store/stores");

    @Before
    public void freshDevice() {
        StoreDevice.fresh();
    }

    @Test
    public void rowOpensDetailWithItsRowsAddressLabelsMapAndFavorite() {
        Intent search = CustomAppboxStoreListActivity.StoreListIntentBuilder.createIntent(RuntimeEnvironment.getApplication(), "駅前", null, null, false);
        CustomAppboxStoreListActivity list = Robolectric.buildActivity(CustomAppboxStoreListActivity.class, search).setup().get();
        StoreListFragment listFragment = (StoreListFragment) list.getSupportFragmentManager().findFragmentById(R.id.appbox_store_list_main_fragment);
        assertTrue(Ui.waitUntil(() -> listFragment.adapter.getItemCount() == 1, TIMEOUT));
        ((RecyclerView) list.findViewById(R.id.appbox_store_list_recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomAppboxStoreDetailActivity.class.getName(), open.getComponent().getClassName());

        CustomAppboxStoreDetailActivity detail = Robolectric.buildActivity(CustomAppboxStoreDetailActivity.class, open).setup().get();
        ViewGroup page = detail.findViewById(R.id.appbox_store_detail_activity_main_fragment);
        assertTrue(Ui.waitUntil(() -> Ui.texts(page).contains("路面店"), TIMEOUT));
        assertEquals(List.of("駅前店", "路面店", "電話", "03-0000-0001", "メール", "ekimae@example.com", "地図", "丸の内1-1",
                "サイト", "https://static.appbox.test:18443/page/ekimae", "営業時間", "10:00-20:00", "東京都千代田区丸の内1-1"), Ui.texts(page));

        // Each info row opens what its kind says; a text row opens nothing.
        ViewGroup rows = detail.findViewById(R.id.appbox_store_detail_info_section_item_list_view);
        String[] opened = new String[5];
        for (int i = 0; i < 5; i++) {
            rows.getChildAt(i).findViewById(R.id.appbox_store_info_section_item_value_text_view).performClick();
            Intent next = shadowOf(detail).getNextStartedActivity();
            opened[i] = next == null ? null : next.getComponent() != null ? next.getComponent().getShortClassName() + " " + next.getStringExtra("KEY_URL") : next.getAction() + " " + next.getData();
        }
        assertEquals("android.intent.action.VIEW tel:03-0000-0001", opened[0]);
        assertEquals("android.intent.action.VIEW mailto:ekimae@example.com", opened[1]);
        assertEquals("android.intent.action.VIEW https://www.google.com/maps/search/?api=1&query=丸の内1-1", opened[2]);
        assertEquals("jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreWebViewActivity https://static.appbox.test:18443/page/ekimae", opened[3]);
        assertNull(opened[4]);

        // The address opens the map app, or tells that there is none.
        TextView address = detail.findViewById(R.id.appbox_store_detail_address_text_view);
        address.performClick();
        assertEquals("https://www.google.com/maps/search/?api=1&query=35.681,139.767", shadowOf(detail).getNextStartedActivity().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        address.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals(detail.getString(R.string.appbox_store_open_map_error), ShadowToast.getTextOfLatestToast());

        // The mini map holds one pin on the store and does not move.
        Fragment fragment = detail.getSupportFragmentManager().findFragmentById(R.id.appbox_store_detail_activity_main_fragment);
        com.google.android.gms.maps.SupportMapFragment mini = (com.google.android.gms.maps.SupportMapFragment)
                fragment.getChildFragmentManager().findFragmentById(R.id.appbox_store_detail_map_fragment);
        List<Marker> pins = StoreDevice.markers((ViewGroup) mini.getView());
        assertEquals(1, pins.size());
        assertEquals("駅前店", pins.get(0).getTitle());

        // The favorite icon reaches the favorite API.
        detail.findViewById(R.id.appbox_store_detail_favorite_icon).performClick();
        assertTrue(Ui.waitUntil(() -> server.stateJson().contains("{\"tmp-store-1\":{\"store\":[\"3\",\"1\"]}}"), TIMEOUT));

        // Back on the list, the row shows the store's new favorite state.
        shadowOf(list).receiveResult(open, Activity.RESULT_CANCELED, null);
        CheckBox listed = ((RecyclerView) list.findViewById(R.id.appbox_store_list_recyclerview)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.appbox_store_list_favorite_icon);
        assertTrue(Ui.waitUntil(listed::isChecked, TIMEOUT));
    }

    @Test
    public void unknownStoreShowsTheErrorWhoseCloseEndsTheScreen() {
        Intent open = new StoreDetailNavigator().getStoreDetailIntent(RuntimeEnvironment.getApplication(), 99);
        CustomAppboxStoreDetailActivity detail = Robolectric.buildActivity(CustomAppboxStoreDetailActivity.class, open).setup().get();
        View content = detail.findViewById(android.R.id.content);
        assertTrue(Ui.waitUntil(() -> Ui.texts(content).contains(detail.getString(R.string.appbox_store_list_loading_error_message)), TIMEOUT));
        detail.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void webViewLoadsItsUrlAndTheErrorPageOnFailure() {
        Intent intent = CustomAppboxStoreWebViewActivity.WebViewIntentBuilder.Companion.createIntent(RuntimeEnvironment.getApplication(), "https://static.appbox.test:18443/page/ekimae");
        CustomAppboxStoreWebViewActivity activity = Robolectric.buildActivity(CustomAppboxStoreWebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.appbox_store_web_view);
        assertEquals("https://static.appbox.test:18443/page/ekimae", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, null, null);
        assertEquals(activity.getString(R.string.appbox_store_webview_error_html), shadowOf(web).getLastLoadedUrl());
    }
}
