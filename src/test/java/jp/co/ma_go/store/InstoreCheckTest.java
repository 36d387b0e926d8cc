package jp.co.ma_go.store;

import static jp.co.ma_go.store.StoreDevice.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import app.instore.CustomInstoreChecker;
import app.storeui.InstoreDialogFragment;
import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.store.sdk.AppboxInstoreUtil;
import jp.quavalor.appbox.store.sdk.module.InstoreLocationChecker;
import jp.quavalor.appbox.telretor.ui.AppboxTelretorActivity;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreWebViewActivity;

@RunWith(StubServerTestRunner.class)
public class InstoreCheckTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/store/stores");

    @Before
    public void freshDevice() {
        StoreDevice.fresh();
    }

    private FragmentActivity host;
    private LocationManager gps;

    /** The dialog the in-store check that start begins shows at a position, or null once the check has ended without one. */
    private InstoreDialogFragment check(double latitude, double longitude, Runnable start) {
        // The device is there before the check and tells it again while the check waits for a fix.
        StoreDevice.fix(gps, latitude, longitude);
        start.run();
        StoreDevice.fix(gps, latitude, longitude);
        Ui.waitUntil(() -> !InstoreLocationChecker.instance.busy, TIMEOUT);
        Ui.settle(Duration.ofMillis(300));
        return (InstoreDialogFragment) host.getSupportFragmentManager().findFragmentByTag("CustomAppboxInstoreDialogFragment");
    }

    private InstoreDialogFragment check(double latitude, double longitude, boolean skipIfRevisiting) {
        return check(latitude, longitude, () -> new CustomInstoreChecker().checkInstore(host, skipIfRevisiting));
    }

    @Test
    public void mainScreenDialogUseOpensDestinationLaterRecordsVisitAndRevisitIsSkipped() {
        gps = StoreDevice.enableGps();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        host = main.get();

        // The main screen checks on resume. Inside the first store (screen): "use" opens the free layout screen.
        InstoreDialogFragment dialog = check(35.6812, 139.7672, main::setup);
        assertEquals("Welcome to 駅前店", ((TextView) dialog.getDialog().findViewById(R.id.appbox_instore_dialog_store_name)).getText().toString());
        dialog.getDialog().findViewById(R.id.appbox_instore_dialog_use_button).performClick();
        Intent screen = shadowOf(host).getNextStartedActivity();
        assertEquals(AppboxTelretorActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("home", screen.getStringExtra(AppboxTelretorActivity.KEY_SCREEN_CODE));
        assertFalse(AppboxInstoreUtil.isRevisiting(host, 1));

        // "Later" records today's visit; the next resume then shows nothing, a check that does not skip revisits does.
        Ui.settle(Duration.ofMillis(200));
        check(35.6812, 139.7672, () -> main.pause().resume()).getDialog().findViewById(R.id.appbox_instore_dialog_use_after_button).performClick();
        Ui.settle(Duration.ofMillis(200));
        assertTrue(AppboxInstoreUtil.isRevisiting(host, 1));
        assertTrue(StoreDevice.events().containsAll(List.of("_S.instore.use", "_S.instore.skip")));
        assertEquals(null, check(35.6812, 139.7672, () -> main.pause().resume()));
        check(35.6812, 139.7672, false).getDialog().findViewById(R.id.appbox_instore_dialog_use_after_button).performClick();
        Ui.settle(Duration.ofMillis(200));

        // Inside the second store (url): "use" opens the web view.
        check(35.6901, 139.7001, () -> main.pause().resume()).getDialog().findViewById(R.id.appbox_instore_dialog_use_button).performClick();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(CustomAppboxStoreWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://static.appbox.test:18443/page/shinjuku", web.getStringExtra("KEY_URL"));
    }

    @Test
    public void checkShowsNothingWithoutPermissionGpsStoreOrServiceAndOpensDirectlyWithoutDialog() {
        gps = StoreDevice.enableGps();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertEquals(null, check(35.6812, 139.7672, false));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(null, check(35.6812, 139.7672, false));
        assertEquals(0, server.records("instore_checks").size());
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(null, check(35.0, 139.0, false));
        assertEquals(null, check(34.70, 135.49, false));
        assertEquals(2, server.records("instore_checks").size());
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        // A store without the dialog opens its destination at once.
        assertEquals(null, check(35.6841, 139.7741, false));
        assertEquals("https://static.appbox.test:18443/page/nihonbashi", shadowOf(host).getNextStartedActivity().getStringExtra("KEY_URL"));
    }
}
