package jp.co.ma_go.startup;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.startup.sdk.AppboxStartupExtensionsKt;
import jp.quavalor.appbox.startup.sdk.AppboxStartupUtils;
import jp.quavalor.appbox.startup.sdk.model.AppboxStartupAppUpdateResponse;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.startup.CustomAppboxStartupSplashActivity;
import jp.quavalor.ibox.sample.ui.appbox.startup.CustomAppboxStartupTutorialListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: splash look from the server (cached copy first), the app-update check, then tutorial or main screen. */
@RunWith(StubServerTestRunner.class)
public class SplashTest {

    @Rule
    public final StubServerRule server = new StubServerRule("stub-data/startup/first-run");

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashShowsServerLookThenTutorialOnFirstRunAndMainScreenAfter() throws Exception {
        CustomAppboxStartupSplashActivity splash = launch();
        assertTrue(Ui.waitUntil(() -> splash.getSplashIconImageView().getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(10)));
        Bitmap icon = ((BitmapDrawable) splash.getSplashIconImageView().getDrawable()).getBitmap();
        assertEquals(192, icon.getWidth());
        assertEquals(Color.parseColor("#44112233"), background(splash));
        Intent next = nextScreen(splash);
        assertEquals(CustomAppboxStartupTutorialListActivity.class.getName(), next.getComponent().getClassName());
        Intent wrapped = next.getParcelableExtra("KEY_INTENT");
        assertEquals(MainActivity.class.getName(), wrapped.getComponent().getClassName());
        assertNull("the server's version is not newer", ShadowDialog.getLatestDialog());
        assertTrue(splash.isFinishing());

        // once the tutorial was seen: the cached look shows at once, and the main screen follows
        AppboxStartupUtils.saveTutorialViewCount(app);
        server.load("stub-data/startup/other-look");
        CustomAppboxStartupSplashActivity second = launch();
        assertEquals(Color.parseColor("#44112233"), background(second));
        assertEquals(MainActivity.class.getName(), nextScreen(second).getComponent().getClassName());
        assertEquals(Color.parseColor("#44112233"), background(second));
        assertTrue(server.requests().contains("GET splash /capi/v1/splash"));
    }

    @Test
    public void aSplashWithoutItsColourIsNotKeptSoTheNextStartGoesOn() throws Exception {
        server.load("stub-data/startup/no-colour");
        AppboxStartupUtils.saveTutorialViewCount(app);
        assertEquals(MainActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextScreen(launch()).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOpensTheStoreAndChecksAgainOnReturn() throws Exception {
        server.load("stub-data/startup/forced");
        CustomAppboxStartupSplashActivity splash = launch();
        AlertDialog dialog = dialogAfter(null);
        assertEquals(Arrays.asList("Update now", "OK"), Ui.texts(dialog.getWindow().getDecorView()));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://static.appbox.test:18443/page/store", store.getDataString());

        shadowOf(splash).receiveResult(store, Activity.RESULT_CANCELED, null);
        AlertDialog again = dialogAfter(dialog);
        assertEquals(Arrays.asList("Update now", "OK"), Ui.texts(again.getWindow().getDecorView()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(2, server.requests().stream().filter(r -> r.startsWith("GET force-update-data /YOUR_APPBOX_APP_KEY/")).count());
        // no splash settings on the server: the app's own icon
        assertNotNull(splash.getSplashIconImageView().getDrawable());
    }

    @Test
    public void optionalUpdateCanBeSkippedOrTakenThenTheStartGoesOn() throws Exception {
        server.load("stub-data/startup/optional");
        CustomAppboxStartupSplashActivity splash = launch();
        AlertDialog dialog = dialogAfter(null);
        assertEquals(Arrays.asList("Update?", "Skip", "OK"), Ui.texts(dialog.getWindow().getDecorView()));
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(CustomAppboxStartupTutorialListActivity.class.getName(), nextScreen(splash).getComponent().getClassName());

        CustomAppboxStartupSplashActivity again = launch();
        AlertDialog second = dialogAfter(dialog);
        press(second, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals("https://static.appbox.test:18443/page/store", store.getDataString());
        shadowOf(again).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertEquals(CustomAppboxStartupTutorialListActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }

    /** The app's version is 1.0.0: only a higher version of the same dotted-number form is an update. */
    @Test
    public void updateIsOfferedOnlyForAHigherVersionOfTheSameForm() {
        for (String v : new String[]{"1.0.1", "1.1.0", "2.0.0", "1.10.0"}) {
            assertTrue(v, isUpdate(v));
        }
        for (String v : new String[]{"1.0.0", "0.9.9", "0.99.99", "1.1", "1.0.0.1", "1.0.1-beta"}) {
            assertFalse(v, isUpdate(v));
        }
    }

    private boolean isUpdate(String version) {
        AppboxStartupAppUpdateResponse response = new AppboxStartupAppUpdateResponse();
        response.version = version;
        return AppboxStartupExtensionsKt.isUpdateTarget(response, app);
    }

    private static CustomAppboxStartupSplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(CustomAppboxStartupSplashActivity.class, launcher).setup().get();
    }

    private static int background(Activity splash) {
        return ((ColorDrawable) splash.findViewById(R.id.appbox_startup_splash_container).getBackground()).getColor();
    }

    static Intent nextScreen(Activity screen) {
        Intent[] next = new Intent[1];
        assertTrue(Ui.waitUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, Duration.ofSeconds(10)));
        return next[0];
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialogAfter(Dialog previous) {
        assertTrue(Ui.waitUntil(() -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(10)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
