package jp.co.ma_go.marketing.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.appbox.marketing.sdk.AppboxSettingUtils;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.ibox.sample.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubServerTestRunner.class)
public class OptinTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/marketing/ui");

    private Context app;

    @Before
    public void device() {
        app = Device.registered();
    }

    /** The system answers the permission request that the opt-in host of the code made, granting it all. */
    private static void grant(MainActivity main, int hostCode, int requestCode, String... expected) {
        answer(main, hostCode, requestCode, PackageManager.PERMISSION_GRANTED, expected);
    }

    private static void answer(MainActivity main, int hostCode, int requestCode, int result, String... expected) {
        Intent asked;
        do {
            asked = shadowOf(main.getApplication()).getNextStartedActivity();
            assertNotNull("no permission request", asked);
        } while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.getAction()));
        String[] permissions = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertTrue(Arrays.toString(permissions), Arrays.asList(permissions).containsAll(Arrays.asList(expected)));
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(main.getApplication()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, result);
        Fragment host = main.getFragmentManager().findFragmentByTag("Optional_Fragment_" + hostCode);
        host.onRequestPermissionsResult(requestCode, permissions, results);
        Ui.settle(java.time.Duration.ofMillis(300));
    }

    @Test
    public void pushOptinAtStartChainsTheLocationOptin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(java.time.Duration.ofMillis(300));
        grant(main, 1, 3, "android.permission.POST_NOTIFICATIONS");
        assertTrue(PrefsStore.getBooleanOrFalse(app, "appbox_optin_push"));
        assertTrue(AppboxSettingUtils.isPushEnabled(app));

        // AppboxCallback.onPushOptInEnded asks for location next
        grant(main, 2, 1, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        assertTrue(AppboxSettingUtils.isLocationEnabled(app));
        AlertDialog background = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Ui.texts(background.getWindow().getDecorView()).contains("Not now"));
        background.findViewById(jp.co.ma_go.R.id.appbox_background_location_negative).performClick();
        Ui.settle(java.time.Duration.ofMillis(300));
        assertTrue(PrefsStore.getBooleanOrFalse(app, "appbox_optin_location"));
        assertFalse(background.isShowing());

        // once done, a new start asks nothing
        MainActivity again = Device.main();
        assertEquals(null, again.getFragmentManager().findFragmentByTag("Optional_Fragment_1"));
    }

    @Test
    public void deniedPermissionsEndTheOptinsWithPushAndLocationOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(java.time.Duration.ofMillis(300));
        answer(main, 1, 3, PackageManager.PERMISSION_DENIED, "android.permission.POST_NOTIFICATIONS");
        assertTrue(PrefsStore.getBooleanOrFalse(app, "appbox_optin_push"));
        assertFalse(AppboxSettingUtils.isPushEnabled(app));

        answer(main, 2, 1, PackageManager.PERMISSION_DENIED, "android.permission.ACCESS_FINE_LOCATION");
        assertTrue(PrefsStore.getBooleanOrFalse(app, "appbox_optin_location"));
        assertFalse(AppboxSettingUtils.isLocationEnabled(app));
        assertEquals(null, main.getFragmentManager().findFragmentByTag("Optional_Dialog_3"));
        assertEquals(null, main.getFragmentManager().findFragmentByTag("Optional_Fragment_2"));
    }

    @Test
    public void informationOptinShowsTheAgreementOnce() {
        MainActivity main = Device.main();
        AppboxMarketing.startInformationOptin(main);
        Ui.settle(java.time.Duration.ofMillis(300));
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This app sends you messages. Please agree to the terms of use.",
                String.valueOf(shadowOf(agreement).getMessage()));
        Device.press(agreement, AlertDialog.BUTTON_POSITIVE);
        Ui.settle(java.time.Duration.ofMillis(300));
        assertTrue(PrefsStore.getBooleanOrFalse(app, "appbox_optin_information"));

        ShadowAlertDialog.reset();
        AppboxMarketing.startInformationOptin(main);
        Ui.settle(java.time.Duration.ofMillis(300));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
