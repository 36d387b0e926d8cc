package jp.co.ma_go.store;

import static jp.co.ma_go.store.StoreDevice.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreDetailActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreMapActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreMapFragment;

@RunWith(StubServerTestRunner.class)
public class StoreMapTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/store/stores");

    @Before
    public void freshDevice() {
        StoreDevice.fresh();
    }

    private List<String> searches() {
        return server.requests().stream().filter(r -> r.startsWith("GET store /capi/v1/stores?"))
                .map(r -> URLDecoder.decode(r, StandardCharsets.UTF_8)).collect(Collectors.toList());
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void drawerMapLocatesSearchesSelectsAndSearchesHere() {
        LocationManager gps = StoreDevice.enableGps();
        CustomAppboxStoreMapActivity activity = Ui.openFromDrawer(R.id.drawer_store_map, CustomAppboxStoreMapActivity.class);
        CustomAppboxStoreMapFragment fragment = (CustomAppboxStoreMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.appbox_store_map_main_fragment);

        // The screen asks for the location permission, then for the position, and searches around it.
        assertTrue(Ui.waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null, TIMEOUT));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        StoreDevice.fix(gps, 35.6805, 139.7665);
        assertTrue(Ui.waitUntil(() -> fragment.adapter.getCount() == 2, TIMEOUT));
        assertTrue(searches().get(0), searches().get(0).contains("latitude=35.6805") && searches().get(0).contains("longitude=139.7665"));

        // A marker and a card per store, the nearest first and selected.
        ViewGroup mapView = (ViewGroup) fragment.getChildFragmentManager().findFragmentById(R.id.appbox_store_map_map).getView();
        List<Marker> markers = StoreDevice.markers(mapView);
        assertEquals(2, markers.size());
        assertEquals(List.of("駅前店", "東京都千代田区丸の内1-1"), Ui.texts(fragment.getViewPager().getChildAt(0)).subList(0, 2));
        assertEquals(new LatLng(35.681, 139.767), fragment.googleMap.getCameraPosition().target);

        // A marker tap selects its card; a card swipe moves the camera to its store.
        Marker second = markers.stream().filter(m -> m.getTitle().equals("日本橋店")).findFirst().get();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).getTag() == second) mapView.getChildAt(i).performClick();
        }
        Ui.settle(java.time.Duration.ofMillis(300));
        assertEquals(1, fragment.getViewPager().getCurrentItem());
        assertEquals(second.getPosition(), fragment.googleMap.getCameraPosition().target);
        fragment.getViewPager().setCurrentItem(0);
        Ui.settle(java.time.Duration.ofMillis(300));
        assertEquals(new LatLng(35.681, 139.767), fragment.googleMap.getCameraPosition().target);

        // Dragging the map shows "search here", which searches around the moved camera.
        View root = fragment.getView();
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 3f;
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        touch(root, MotionEvent.ACTION_MOVE, x + 40, y + 40);
        touch(root, MotionEvent.ACTION_UP, x + 40, y + 40);
        Ui.settle(java.time.Duration.ofMillis(300));
        View searchHere = activity.findViewById(R.id.appbox_store_map_search_here);
        assertEquals(View.VISIBLE, searchHere.getVisibility());
        LatLng moved = fragment.googleMap.getCameraPosition().target;
        assertTrue(moved.longitude < 139.767 && moved.latitude > 35.681);
        searchHere.performClick();
        assertTrue(Ui.waitUntil(() -> searches().size() == 2 && fragment.adapter.getCount() > 0, TIMEOUT));
        assertTrue(searches().get(1).contains("latitude=" + moved.latitude) && searches().get(1).contains("longitude=" + moved.longitude));
        assertEquals(View.GONE, searchHere.getVisibility());

        // A card opens the store's detail.
        fragment.getViewPager().getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomAppboxStoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getExtras().get("KEY_STORE_ID"));
    }

    @Test
    public void gpsOffTellsSoAndAnAreaWithoutStoresTellsSo() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CustomAppboxStoreMapActivity activity = Robolectric.buildActivity(CustomAppboxStoreMapActivity.class).setup().get();
        CustomAppboxStoreMapFragment fragment = (CustomAppboxStoreMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.appbox_store_map_main_fragment);
        assertTrue(Ui.waitUntil(() -> Ui.texts(activity.findViewById(android.R.id.content)).contains(activity.getString(R.string.appbox_store_map_location_disabled)), TIMEOUT));
        assertTrue(searches().isEmpty());

        // Far from every store, "search here" finds nothing and says so.
        View root = fragment.getView();
        touch(root, MotionEvent.ACTION_DOWN, root.getWidth() / 2f, root.getHeight() / 3f);
        touch(root, MotionEvent.ACTION_MOVE, root.getWidth() / 2f - 2000, root.getHeight() / 3f);
        touch(root, MotionEvent.ACTION_UP, root.getWidth() / 2f - 2000, root.getHeight() / 3f);
        activity.findViewById(R.id.appbox_store_map_search_here).performClick();
        assertTrue(Ui.waitUntil(() -> Ui.texts(activity.findViewById(android.R.id.content)).contains(activity.getString(R.string.appbox_store_map_empty)), TIMEOUT));
        assertEquals(1, searches().size());
        assertEquals(0, fragment.adapter.getCount());
    }
}
