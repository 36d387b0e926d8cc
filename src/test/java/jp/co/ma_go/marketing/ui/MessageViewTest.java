package jp.co.ma_go.marketing.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUtils;
import jp.quavalor.appbox.marketing.sdk.data.AppboxMessage;
import jp.quavalor.appbox.marketing.sdk.event.EventTracking;
import jp.quavalor.appbox.marketing.sdk.manager.AppboxNotificationManager;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxInfoListActivity;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxMessageViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubServerTestRunner.class)
public class MessageViewTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/marketing/ui");

    private Application app;

    @Before
    public void device() {
        Device.registered();
        app = RuntimeEnvironment.getApplication();
    }

    /** The message view, opened the way the list, the section and a notification open it. */
    private CustomAppboxMessageViewActivity open(long id) {
        AppboxMarketingUiUtils.showMessageView(Device.launcher(), id);
        Intent intent = Device.started(app);
        Device.assertOpens(CustomAppboxMessageViewActivity.class, intent);
        return Device.open(intent);
    }

    @Test
    public void textMessageIsShownMarkedReadAndItsNotificationCleared() {
        AppboxNotificationManager.showNotification(app, new Notification(), "1001");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());

        CustomAppboxMessageViewActivity view = open(1001);
        Device.waitFor("the message", () -> view.findViewById(R.id.appbox_message_title) != null);
        assertEquals("Welcome", ((TextView) view.findViewById(R.id.appbox_message_title)).getText().toString());
        TextView text = view.findViewById(R.id.appbox_message);
        assertEquals("Hello there", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.appbox_html_message).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.appbox_open_url).getVisibility());
        assertEquals(0, shadowOf(nm).size());
        for (AppboxMessage m : AppboxMarketingUtils.getAppboxAllMessages(app)) {
            assertEquals(m.id == 1001, m.read);
        }

        view.findViewById(R.id.appbox_imgbtn_back).performClick();
        Device.assertOpens(CustomAppboxInfoListActivity.class, Device.started(view));
        assertTrue(view.isFinishing());
    }

    @Test
    public void htmlMessageShowsItsPageAndOpensItsUrl() {
        CustomAppboxMessageViewActivity view = open(1002);
        Device.waitFor("the message", () -> view.findViewById(R.id.appbox_html_message) != null);
        WebView web = view.findViewById(R.id.appbox_html_message);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.appbox_message).getVisibility());
        assertEquals("<p>10% <b>off</b></p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // the page asks for the device location: it is refused
        boolean[] allowed = {true};
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.example",
                (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);

        View openUrl = view.findViewById(R.id.appbox_open_url);
        assertEquals(View.VISIBLE, openUrl.getVisibility());
        openUrl.performClick();
        Intent browse = Device.started(view);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://shop.example/sale", browse.getDataString());

        EventTracking.sendTrackedEvents(app, "alarm");
        String opened = null;
        for (String e : server.records("events")) {
            if (e.contains("\"_S.detail.openUrl\"")) opened = e;
        }
        assertTrue(String.valueOf(server.records("events")), opened != null && opened.contains("src=button")
                && opened.contains("messageId=1002"));
    }

    @Test
    public void unknownIdShowsNotFound() {
        // fetched from the server first, then not found
        CustomAppboxMessageViewActivity view = open(9999);
        Device.waitFor("the not-found dialog", () -> NOT_FOUND.equals(latestMessage()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Device.press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(view.isFinishing());

        // messages already received: not found at once
        ShadowAlertDialog.reset();
        CustomAppboxMessageViewActivity again = open(9998);
        assertEquals(NOT_FOUND, latestMessage());
        assertEquals(1, countMessageFetches());
        assertTrue(!again.isFinishing());
    }

    private static final String NOT_FOUND = "The message was not found.";

    private static String latestMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private int countMessageFetches() {
        int n = 0;
        for (String r : server.requests()) {
            if (r.contains("/api/v1/messages/")) n++;
        }
        return n;
    }
}
