package jp.co.ma_go.nocode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import jp.co.ma_go.R;
import jp.co.ma_go.favorite.Device;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.nocodetracking.AppboxNocodePairingActivity;
import jp.quavalor.appbox.nocodetracking.sdk.AppboxNoCodeTracking;
import jp.quavalor.appbox.nocodetracking.sdk.AppboxNoCodeTrackingClient;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxGenerateTokenResponse;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.startup.CustomAppboxStartupSplashActivity;
import tracking.NoCodeTrackingState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** No-code tracking: pairing by deep link, the event list, operation logs of clicks, matched events. */
@RunWith(StubServerTestRunner.class)
public class NocodeTrackingTest {
    static final Duration TIMEOUT = Duration.ofSeconds(10);
    static final String TAB = "com.google.android.material.tabs.TabLayout$OnTabSelectedListener#onTabSelected";

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/nocode/paired");

    /** Pairing and the event list live as long as the process: each test starts without them and leaves none. */
    @Before
    @After
    public void unpaired() {
        NoCodeTrackingState.getInstance().token = null;
        NoCodeTrackingState.getInstance().events = null;
    }

    @Before
    public void device() {
        Device.fresh("nc-1");
    }

    /** The last operation log of an action that the server received, as JSON. */
    JSONObject log(String action) {
        return log(action, "");
    }

    /** The same, for a view whose path starts so (logs are sent in parallel and may arrive in any order). */
    JSONObject log(String action, String objectId) {
        JSONObject last = null;
        try {
            for (String r : server.records("operation_logs")) {
                JSONObject o = new JSONObject(r);
                if (action.equals(o.optString("action")) && o.optString("object_id").startsWith(objectId)) last = o;
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return last;
    }

    static Activity openLink(String key) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("appbox://nocode-tracking?access_key=" + key));
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(AppboxNocodePairingActivity.class.getName(), found.activityInfo.name);
        return Robolectric.buildActivity(AppboxNocodePairingActivity.class, link).setup().get();
    }

    static void pair() {
        AppboxNoCodeTrackingClient.generateToken(RuntimeEnvironment.getApplication(), "key-1", new AppboxAsyncCallback<AppboxGenerateTokenResponse>() {
            @Override
            public void onComplete(AppboxGenerateTokenResponse response) {
            }

            @Override
            public void onError(AppboxError error) {
            }
        });
        assertTrue(Ui.waitUntil(AppboxNoCodeTracking::isPair, TIMEOUT));
    }

    @Test
    public void deepLinkPairsWithAKnownKeyAndOpensTheApp() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            openLink("nope");
            assertTrue(Ui.waitUntil(() -> printed.toString().contains("ペアリングに失敗しました。"), TIMEOUT));
            assertFalse(AppboxNoCodeTracking.isPair());

            Activity pairing = openLink("key-1");
            assertTrue(pairing.isFinishing());
            Intent launch = shadowOf(pairing).getNextStartedActivity();
            assertEquals(CustomAppboxStartupSplashActivity.class.getName(), launch.getComponent().getClassName());
            assertTrue(Ui.waitUntil(AppboxNoCodeTracking::isPair, TIMEOUT));
            assertTrue(Ui.waitUntil(() -> printed.toString().contains("ペアリングを開始しました。"), TIMEOUT));
            assertTrue(server.stateJson().contains(NoCodeTrackingState.getInstance().token));

            // the app's screens are now logged, starting with the one the link opened
            Robolectric.buildActivity(CustomAppboxStartupSplashActivity.class, launch).setup();
            assertTrue(Ui.waitUntil(() -> log("onActivityCreated") != null, TIMEOUT));
        } finally {
            System.setOut(console);
        }
        assertEquals("CustomAppboxStartupSplashActivity", log("onActivityCreated").getString("view_controller"));
        assertEquals(1, NoCodeTrackingState.getInstance().events.size());
        assertTrue(server.requests().contains("GET nocode-tracking /capi/v1/events?platform=android"));
    }

    @Test
    public void clickOnATrackedTabIsLoggedAndItsEventTracked() throws Exception {
        pair();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Ui.waitUntil(() -> NoCodeTrackingState.getInstance().events != null, TIMEOUT));
        main.binding.tabLayout.getTabAt(1).view.performClick();
        assertTrue(Ui.waitUntil(() -> log(TAB, "TabView-1.") != null, TIMEOUT));
        JSONObject op = log(TAB, "TabView-1.");
        assertEquals("TabView", op.getString("view"));
        assertEquals("MainActivity", op.getString("view_controller"));
        assertEquals("Coupon", op.getString("target_text"));
        assertEquals(NoCodeTrackingState.getInstance().token, op.getString("token"));
        assertTrue(Device.events().toString(), Device.events().stream().anyMatch(e -> e.startsWith("coupon_tab nocode_id=7&tab=coupon")));
    }

    @Test
    public void withoutPairingNoLogIsSentYetMatchedEventsAreTracked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Ui.waitUntil(() -> NoCodeTrackingState.getInstance().events != null, TIMEOUT));
        main.binding.tabLayout.getTabAt(1).view.performClick();
        assertTrue(Ui.waitUntil(() -> Device.events().stream().anyMatch(e -> e.startsWith("coupon_tab nocode_id=7&")), TIMEOUT));
        Ui.settle(Duration.ofSeconds(1));
        assertFalse(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("operation_logs")));
    }

    @Test
    public void lambdaClickIsLoggedAndARefusedLogEndsThePairing() throws Exception {
        pair();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View reload = main.findViewById(R.id.appbox_telretor_reload_button);
        assertTrue(Ui.waitUntil(reload::isShown, TIMEOUT));
        reload.performClick();
        assertTrue(Ui.waitUntil(() -> log("android.view.View#performClick") != null, TIMEOUT));
        JSONObject op = log("android.view.View#performClick");
        assertEquals("MaterialButton", op.getString("view"));
        assertEquals("MainActivity", op.getString("view_controller"));
        assertEquals("Reload", op.getString("target_text"));
        assertTrue(op.getInt("image_length") > 0);

        // the server forgets the token: the next log is refused, which ends the pairing
        server.load("stub-data/nocode/paired");
        reload.performClick();
        // the token is cleared on the request's thread, which then posts the toast to the UI thread
        assertTrue(Ui.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null, TIMEOUT));
        assertEquals("ペアリングを終了しました。", ShadowToast.getTextOfLatestToast());
        assertFalse(AppboxNoCodeTracking.isPair());
    }
}
