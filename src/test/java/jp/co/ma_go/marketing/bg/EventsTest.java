package jp.co.ma_go.marketing.bg;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.appbox.marketing.sdk.data.AppboxEventItem;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxAlarmManager;
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCoupon;
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventInstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EventsTest extends BackgroundTest {
    private static final String SEND = "jp.quavalor.appbox.marketing.sdk.action.EVENT_SEND";

    @Before
    public void setUp() {
        Device.registered();
        AppboxAlarmManager.setEventSendAlarm(app);
    }

    private List<JSONObject> sent(String kind) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String r : server.records(kind)) out.add(new JSONObject(r));
        return out;
    }

    @Test
    public void eventsAreSentInBatchesOfAHundredOnTheSendAlarm() throws Exception {
        for (int i = 0; i < 120; i++) {
            assertTrue(AppboxMarketing.trackEvent(app, "purchase", Arrays.asList(new AppboxEventItem("price", String.valueOf(i)))));
        }
        assertTrue(AppboxTrackEventCoupon.appear(app, "c-1", "Ten off", null, null));
        assertTrue(AppboxTrackEventInstore.appear(app, 5));

        Jobs.fireAlarm(SEND);

        List<JSONObject> batches = sent("event_logs");
        assertEquals(2, batches.size());
        assertEquals(100, batches.get(0).getInt("count"));
        assertEquals(22, batches.get(1).getInt("count"));
        assertEquals("alarm", batches.get(0).getString("trigger"));
        List<String> values = new ArrayList<>();
        for (JSONObject e : sent("events")) values.add(e.getString("name") + "?" + e.getString("value"));
        assertTrue(values.toString(), values.contains("purchase?price=7&pModel=robolectric&pOsVer=15&pSdkVer=2.0.1"));
        assertTrue(values.toString(), values.contains("_S.coupon.appear?uuid=c-1&name=Ten+off&pModel=robolectric&pOsVer=15&pSdkVer=2.0.0"));
        assertTrue(values.toString(), values.stream().anyMatch(v -> v.startsWith("_S.instore.") && v.endsWith("&pSdkVer=2.0.0")));
        assertTrue(Device.storedEvents().isEmpty());
        assertTrue("the alarm is set again", Jobs.scheduled().contains(SEND));
    }

    @Test
    public void eventsWaitForPrivacyConsentAndBadNamesAreRefused() throws Exception {
        assertFalse(AppboxMarketing.trackEvent(app, "_reserved", null));
        assertFalse(AppboxMarketing.trackEvent(app, "two words", null));
        assertFalse(AppboxMarketing.trackEvent(app, "unnamed", Arrays.asList(new AppboxEventItem("", "x"))));
        assertTrue(AppboxMarketing.trackEvent(app, "before", null));

        Device.meta("APPBOX_USES_PRIVACY_CONTROL", true);
        app.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit().putInt("appbox_privacy_control", 2).commit();
        assertFalse(AppboxMarketing.trackEvent(app, "denied", null));
        Jobs.fireAlarm(SEND);
        assertTrue(server.records("events").isEmpty());
        assertEquals(Arrays.asList("before"), Device.storedEvents());

        app.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit().putInt("appbox_privacy_control", 1).commit();
        AppboxAlarmManager.setEventSendAlarm(app);
        Jobs.fireAlarm(SEND);
        assertEquals("before", sent("events").get(0).getString("name"));
        assertEquals(1, sent("events").size());
    }
}
