package jp.co.ma_go.marketing.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.marketing.sdk.AppboxSettingUtils;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxSettingsManager;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSegmentActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubServerTestRunner.class)
public class SettingsTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/marketing/ui");

    private CustomAppboxSettingsActivity settings;

    @Before
    public void openSettings() {
        Device.registered();
        MainActivity main = Device.main();
        Intent intent = Device.drawer(main, R.id.drawer_settings);
        Device.assertOpens(CustomAppboxSettingsActivity.class, intent);
        settings = Device.open(intent);
    }

    private CheckBox check(int id) {
        return settings.findViewById(id);
    }

    private void tap(int id) {
        settings.findViewById(id).performClick();
    }

    private String lastUpdate() {
        List<String> users = server.records("users");
        return users.isEmpty() ? "" : users.get(users.size() - 1);
    }

    @Test
    public void pushToggleIsSentToTheServer() {
        assertTrue(check(R.id.appbox_enabled_check).isChecked());
        tap(R.id.appbox_enabled_check_layout);
        Device.waitFor("push off", () -> !check(R.id.appbox_enabled_check).isChecked());
        assertTrue(lastUpdate(), lastUpdate().contains("\"push_enabled\":false"));
        assertFalse(AppboxSettingUtils.isPushEnabled(settings));

        // on again: without the notification permission the app asks for it
        tap(R.id.appbox_enabled_check_layout);
        Device.waitFor("push on", () -> check(R.id.appbox_enabled_check).isChecked());
        assertTrue(lastUpdate(), lastUpdate().contains("\"push_enabled\":true"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notifications are off", String.valueOf(shadowOf(ask).getTitle()));
        Device.press(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, Device.started(settings).getAction());
    }

    @Test
    public void locationToggleAndSourcesAreSaved() {
        shadowOf(settings.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION");
        assertFalse(check(R.id.appbox_location_enabled_check).isChecked());
        assertFalse(settings.findViewById(R.id.appbox_location_mode_layout).isEnabled());
        tap(R.id.appbox_location_check_layout);
        Device.waitFor("location on", () -> check(R.id.appbox_location_enabled_check).isChecked());
        assertTrue(lastUpdate(), lastUpdate().contains("\"location_enabled\":true"));
        assertTrue(settings.findViewById(R.id.appbox_location_mode_layout).isEnabled());

        tap(R.id.appbox_location_mode_layout);
        AlertDialog sources = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location source", String.valueOf(shadowOf(sources).getTitle()));
        // the sources the manifest's APPBOX_LOCATION_SOURCES names: GPS, Wi-Fi, iBeacon
        assertEquals(3, sources.getListView().getCount());
        Ui.settle(java.time.Duration.ofMillis(300));
        ListView items = sources.getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        Device.press(sources, AlertDialog.BUTTON_POSITIVE);
        Device.waitFor("the sources saved", () -> "|wifi|bluetooth|".equals(AppboxSettingUtils.getLocationMode(settings)));
        assertTrue(lastUpdate(), lastUpdate().contains("\"location_enabled\":false"));
    }

    @Test
    public void otherRowsTrackOpenAndShow() {
        // sound and vibration live in the system channel settings from Android 8 on
        assertEquals(View.GONE, settings.findViewById(R.id.appbox_sound_enabled_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.appbox_vibration_enabled_layout).getVisibility());
        tap(R.id.appbox_device_notificaiton_text_layout);
        Intent channel = Device.started(settings);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals(settings.getPackageName(), channel.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        assertTrue(check(R.id.appbox_event_tracking_enabled_check).isChecked());
        tap(R.id.appbox_event_tracking_enabled_layout);
        assertFalse(check(R.id.appbox_event_tracking_enabled_check).isChecked());
        assertFalse(AppboxSettingsManager.isEventTrackingEnabled(settings));

        tap(R.id.appbox_segment_settings_text_layout);
        Device.assertOpens(CustomAppboxSegmentActivity.class, Device.started(settings));

        tap(R.id.appbox_about_token_layout);
        AlertDialog token = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Ui.texts(token.getWindow().getDecorView()).contains(Device.USER));

        tap(R.id.appbox_imgbtn_back);
        Device.assertOpens(MainActivity.class, Device.started(settings));
    }
}
