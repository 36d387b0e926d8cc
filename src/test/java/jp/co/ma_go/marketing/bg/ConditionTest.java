package jp.co.ma_go.marketing.bg;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.appbox.marketing.sdk.ui.AppboxInappMessageViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConditionTest extends BackgroundTest {
    @Before
    public void setUp() {
        Device.registered();
    }

    /** The in-app message screens started since the last call. */
    private List<Intent> inappShown() {
        List<Intent> shown = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AppboxInappMessageViewActivity.class.getName())) shown.add(i);
        }
        return shown;
    }

    private long matchRequests() {
        return server.requests().stream().filter(r -> r.startsWith("POST event-action ") && r.endsWith("/_matched")).count();
    }

    /** An activity of the app comes to the foreground: the SDK starts and fetches the conditions. */
    private void foreground() {
        Robolectric.buildActivity(Activity.class).setup();
        Jobs.run();
        assertTrue(server.requests().toString(), server.requests().contains("GET event-action /v1/condition/android/YOUR_APPBOX_APP_SECRET"));
    }

    @Test
    public void matchingEventConditionShowsTheInappMessageOncePerDay() {
        foreground();
        assertTrue(AppboxMarketing.trackEvent(app, "purchase", null));
        Jobs.run();

        List<Intent> shown = inappShown();
        assertEquals(1, shown.size());
        assertEquals("<p>Thanks for buying</p>", shown.get(0).getStringExtra("inapp_html"));
        assertEquals("m-11", shown.get(0).getStringExtra("message_id"));
        assertEquals("11", shown.get(0).getStringExtra("condition_id"));
        assertTrue(Device.storedEvents().contains("_inapp.appear"));

        AppboxMarketing.trackEvent(app, "purchase", null);
        Jobs.run();
        assertEquals("one a day", 0, inappShown().size());
        assertEquals(1, matchRequests());
    }

    @Test
    public void backgroundOutOfPeriodAndIgnoredConditionsShowNothing() {
        AppboxMarketing.trackEvent(app, "purchase", null);
        Jobs.run();
        assertEquals("in the background nothing is checked", 0, matchRequests());

        foreground();
        AppboxMarketing.trackEvent(app, "expired", null);
        AppboxMarketing.trackEvent(app, "browse", null);
        Jobs.run();
        assertEquals("only the condition in its period is asked for", 1, matchRequests());
        assertEquals("the server answered ignore", 0, inappShown().size());
    }
}
