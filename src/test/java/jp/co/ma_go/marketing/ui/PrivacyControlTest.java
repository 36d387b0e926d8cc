package jp.co.ma_go.marketing.ui;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicReference;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketing;
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUtilsAsync;
import jp.quavalor.appbox.marketing.sdk.AppboxPrivacyControlStatus;
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxPrivacyControlActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(StubServerTestRunner.class)
public class PrivacyControlTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/marketing/ui");

    private Context app;

    @Before
    public void device() {
        app = Device.registered();
    }

    private static CustomAppboxPrivacyControlActivity open() {
        CustomAppboxPrivacyControlActivity page = Device.open(Device.drawer(Device.main(), R.id.drawer_privacy_control));
        WebView terms = page.findViewById(R.id.appbox_privacy_control_webview);
        assertEquals("file:///android_asset/privacy_terms_sample.html", shadowOf(terms).getLastLoadedUrl());
        return page;
    }

    private String lastUpdate() {
        return server.records("users").get(server.records("users").size() - 1);
    }

    @Test
    public void denyThenAcceptAreSentAndDenyStopsSending() {
        Device.meta().putBoolean("APPBOX_USES_PRIVACY_CONTROL", true);
        // a device registered before the app asked counts as accepted
        assertEquals(AppboxPrivacyControlStatus.Accepted, AppboxMarketing.getPrivacyControlStatus(app));

        CustomAppboxPrivacyControlActivity page = open();
        page.findViewById(R.id.appbox_privacy_control_deny_button).performClick();
        Device.waitFor("deny", page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(AppboxPrivacyControlStatus.Denied, AppboxMarketing.getPrivacyControlStatus(app));
        assertTrue(lastUpdate(), lastUpdate().contains("\"enabled\":false"));

        // denied: nothing is recorded or fetched any more
        int requests = server.requests().size();
        assertTrue(AppboxMarketing.checkPrivacyControlDenied(app));
        assertFalse(AppboxMarketing.trackEvent(app, "tap", null));
        AtomicReference<AppboxError> error = new AtomicReference<>();
        AppboxMarketingUtilsAsync.updateMessages(app, new AppboxAsyncCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
            }

            @Override
            public void onError(AppboxError e) {
                error.set(e);
            }
        });
        Device.waitFor("the refusal", () -> error.get() != null);
        assertEquals(requests, server.requests().size());

        page = open();
        page.findViewById(R.id.appbox_privacy_control_accept_button).performClick();
        Device.waitFor("accept", page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(AppboxPrivacyControlStatus.Accepted, AppboxMarketing.getPrivacyControlStatus(app));
        assertTrue(lastUpdate(), lastUpdate().contains("\"enabled\":true"));
        assertTrue(AppboxMarketing.trackEvent(app, "tap", null));
    }

    @Test
    public void appWithoutPrivacyControlCancels() {
        CustomAppboxPrivacyControlActivity page = open();
        page.findViewById(R.id.appbox_privacy_control_accept_button).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertFalse(String.valueOf(server.records("users")).contains("\"enabled\""));
    }
}
