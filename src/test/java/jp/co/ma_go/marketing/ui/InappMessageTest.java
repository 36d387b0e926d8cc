package jp.co.ma_go.marketing.ui;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.data.AppboxInappMessage;
import jp.quavalor.appbox.marketing.sdk.event.EventAction;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.ui.AppboxInappMessageViewActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubServerTestRunner.class)
public class InappMessageTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/marketing/ui");

    private Context app;

    @Before
    public void device() {
        app = Device.registered();
        EventAction.updateCondition(app);
    }

    /** The in-app message of condition 7, shown the way the SDK shows a matched one. */
    private AppboxInappMessageViewActivity show() {
        AppboxInappMessage message = new AppboxInappMessage();
        message.conditionId = "7";
        message.messageId = "im-7";
        message.deliveryId = "d-1";
        message.htmlString = "<p>Welcome back</p>";
        assertTrue(AppboxMarketingUiUtils.showInappMessage(app, message));
        Intent intent = Device.started(app);
        Device.assertOpens(AppboxInappMessageViewActivity.class, intent);
        return Device.open(intent);
    }

    private static WebView web(AppboxInappMessageViewActivity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    private static void tap(AppboxInappMessageViewActivity a, String link) {
        WebView web = web(a);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    @Test
    public void showsItsHtmlAndLinksCloseOpenSettingsAndRecordEvents() {
        AppboxInappMessageViewActivity inapp = show();
        assertEquals("<p>Welcome back</p>", shadowOf(web(inapp)).getLastLoadDataWithBaseURL().data);
        tap(inapp, "inapp-message://close?button_id=1");
        assertTrue(inapp.isFinishing());
        assertNull(shadowOf(inapp).getNextStartedActivity());

        inapp = show();
        tap(inapp, "inapp-message://setting?button_id=2");
        assertTrue(inapp.isFinishing());
        Device.assertOpens(CustomAppboxSettingsActivity.class, Device.started(inapp));

        inapp = show();
        tap(inapp, "inapp-message://action?button_id=3&event_name=coupon.look,coupon.keep&shop=12");
        assertTrue(inapp.isFinishing());

        EventTracking.sendTrackedEvents(app, "alarm");
        String events = String.valueOf(server.records("events"));
        for (String name : new String[] {"_inapp.appear", "_inapp.button_1.click", "_inapp.button_2.click",
                "_inapp.button_3.click", "coupon.look", "coupon.keep"}) {
            assertTrue(name + " in " + events, events.contains("\"name\":\"" + name + "\""));
        }
        assertTrue(events, events.contains("shop=12") && events.contains("condition_id=7") && events.contains("delivery_id=d-1"));
        assertFalse(events, events.contains("event_name="));
    }
}
