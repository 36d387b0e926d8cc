package jp.co.ma_go.marketing.bg;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends BackgroundTest {
    private static final String ACTION = "jp.quavalor.appbox.marketing.sdk.action.";

    @Before
    public void setUp() {
        Device.registered();
    }

    @Test
    public void bootReschedulesTheAlarms() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Ui.settle(Duration.ofMillis(200));
        Jobs.run();

        List<String> scheduled = Jobs.scheduled();
        for (String action : new String[] {ACTION + "DAILY_ALARM", ACTION + "EVENT_SEND", ACTION + "CHECK_USER_STATUS",
                ACTION + "ACTION_CHECK_APP_ALIVE", "jp.quavalor.appbox.marketing.sdk.intent.COMPLETE_CHECK"}) {
            assertTrue(action + " in " + scheduled, scheduled.contains(action));
        }
        assertTrue(Jobs.ran.contains(ACTION + "DAILY_ALARM"));
        assertTrue(Device.storedEvents().contains("_app.alive"));

        // a minute later the check puts back the alarms a boot loses
        Jobs.fireAlarm("jp.quavalor.appbox.marketing.sdk.intent.COMPLETE_CHECK");
        assertTrue(Jobs.scheduled().contains(ACTION + "ACTION_CHECK_ALARM_STATAUS"));
    }

    @Test
    public void dailyAliveUserStatusAndUpdateStatusAlarmsDoTheirWork() throws Exception {
        Device.locationOn("GPS");
        app.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit()
                .putString("appbox_old_send_value", "{\"push_enabled\":true,\"location_enabled\":false}").commit();
        AppboxAlarmManager.checkAlarms(app);

        Jobs.fireAlarm(ACTION + "CHECK_UPDATE_STATUS");
        Jobs.fireAlarm(ACTION + "CHECK_USER_STATUS");
        List<JSONObject> updates = new ArrayList<>();
        for (String r : server.records("users")) updates.add(new JSONObject(r).getJSONObject("update"));
        assertEquals("the changed status, then the weekly status", 2, updates.size());
        for (JSONObject u : updates) {
            assertEquals(Device.token(), u.getString("token"));
            assertTrue(u.getBoolean("push_enabled"));
            assertTrue(u.getBoolean("location_enabled"));
        }

        Jobs.fireAlarm(ACTION + "ACTION_CHECK_APP_ALIVE");
        Jobs.fireAlarm(ACTION + "DAILY_ALARM");
        Jobs.fireAlarm(ACTION + "EVENT_SEND");
        List<String> sent = new ArrayList<>();
        for (String r : server.records("events")) {
            JSONObject e = new JSONObject(r);
            sent.add(e.getString("name") + "?" + e.getString("value").replaceFirst("&?pModel=.*", ""));
        }
        assertTrue(sent.toString(), sent.contains("_update.status?locationEnabled=true"));
        assertTrue(sent.toString(), sent.contains("_app.alive?"));
        for (String action : new String[] {"CHECK_UPDATE_STATUS", "CHECK_USER_STATUS", "ACTION_CHECK_APP_ALIVE", "DAILY_ALARM"}) {
            assertTrue(action + " is set again", Jobs.scheduled().contains(ACTION + action));
        }
    }
}
