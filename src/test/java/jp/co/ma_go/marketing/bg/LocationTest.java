package jp.co.ma_go.marketing.bg;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubServerTestRunner.class)
@Config(shadows = Jobs.class)
public class LocationTest {
    private static final String ALARM = "jp.quavalor.appbox.marketing.sdk.intent.LOCATION_ALARM";

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/marketing/bg");

    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = Device.newProcess();
        Device.registered();
        Device.locationOn("GPS");
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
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

    /** Fires the location alarm and gives the fix and its upload time. */
    private void fire() {
        Jobs.fireAlarm(ALARM);
        Ui.settle(Duration.ofSeconds(1));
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
        fire();
        at(35.1, 139.1);
        fire();
        assertEquals("a minute has not passed", 1, server.records("locations").size());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        fire();
        assertEquals("moved", 2, server.records("locations").size());

        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        at(35.1, 139.1);
        fire();
        assertEquals("not moved", 2, server.records("locations").size());
    }
}
