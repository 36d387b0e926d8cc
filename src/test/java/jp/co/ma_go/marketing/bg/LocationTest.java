package jp.co.ma_go.marketing.bg;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends BackgroundTest {
    private static final String ALARM = "jp.quavalor.appbox.marketing.sdk.intent.LOCATION_ALARM";

    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        Device.registered();
        Device.locationOn("GPS");
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // the device has been up for a while: location requests are throttled to one a minute
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        AppboxAlarmManager.checkAlarms(app);
    }

    private void at(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(12f);
        l.setTime(System.currentTimeMillis());
        locations.simulateLocation(l);
    }

    /** Fires the location alarm and waits for the given number of uploads in all (for none more: a second). */
    private void fire(int uploads) {
        Jobs.fireAlarm(ALARM);
        Ui.waitUntil(() -> server.records("locations").size() > uploads, Duration.ofSeconds(1));
        assertTrue(Ui.waitUntil(() -> server.records("locations").size() == uploads, Duration.ofSeconds(10)));
    }

    @Test
    public void locationIsFetchedAndUpsertedOnItsAlarm() throws Exception {
        at(35.6812, 139.7671);
        Jobs.fireAlarm(ALARM);
        assertTrue(Ui.waitUntil(() -> !server.records("locations").isEmpty(), Duration.ofSeconds(10)));

        JSONObject sent = new JSONObject(server.records("locations").get(0));
        assertEquals(Device.USER, sent.getString("user"));
        assertEquals(35.6812, sent.getDouble("latitude"), 1e-9);
        assertEquals(139.7671, sent.getDouble("longitude"), 1e-9);
        assertEquals("gps", sent.getString("provider"));
        assertEquals(12.0, sent.getDouble("accuracy"), 1e-6);
        // the next alarm follows the server's interval (900 s), longer than the app's 5 minutes
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(Ui.waitUntil(() -> alarms.getScheduledAlarms().stream().anyMatch(a -> a.operation != null
                && ALARM.equals(shadowOf(a.operation).getSavedIntent().getAction())
                && a.triggerAtTime > SystemClock.elapsedRealtime() + 600_000), Duration.ofSeconds(5)));
    }

    @Test
    public void locationIsSentOnlyWhenMovedAndAtMostOnceAMinute() {
        at(35.0, 139.0);
        fire(1);
        at(35.1, 139.1);
        fire(1); // a minute has not passed

        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        fire(2); // moved

        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        at(35.1, 139.1);
        fire(2); // not moved
    }

    @Test
    public void locationAllowedOnlyWhileInUseIsNotFetchedInTheBackground() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        at(35.0, 139.0);
        fire(0);
    }
}
