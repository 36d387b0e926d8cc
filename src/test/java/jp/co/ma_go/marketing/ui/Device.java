package jp.co.ma_go.marketing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import jp.co.ma_go.R;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.appbox.marketing.sdk.common.ActivityLifecycleTracker;
import jp.quavalor.appbox.marketing.sdk.common.MetaDataReader;
import jp.quavalor.ibox.sample.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device state the marketing screens start from, and the ways the app opens them. */
final class Device {
    static final String USER = "abxui0001";

    private static final String[][] CACHES = {
            {"jp.quavalor.appbox.marketing.sdk.common.PrefsStore", "prefs", "editor"},
            {"jp.quavalor.appbox.core.sdk.common.AppboxPrefsHelper", "editor"},
            {"jp.quavalor.appbox.marketing.sdk.common.CommonDatabase", "instance"},
            {"jp.quavalor.appbox.marketing.sdk.event.EventDbHelper", "instance"},
            {"jp.quavalor.appbox.marketing.sdk.event.ConditionDbHelper", "instance"},
            {"jp.quavalor.appbox.marketing.sdk.manager.AppboxNotificationManager", "notificationManager"},
            {"jp.quavalor.appbox.marketing.sdk.manager.AppboxSettingsManager", "current_dialog"},
            {"jp.quavalor.appbox.marketing.sdk.common.OptinDialogHost", "activity"},
    };

    private Device() {
    }

    /**
     * A device registered earlier as USER (users.json of stub-data/marketing/ui). The SDK's static caches of the
     * previous test's application (preferences, databases, managers) are dropped first, as a new process would.
     */
    static Context registered() {
        try {
            for (String[] cache : CACHES) {
                Class<?> c = Class.forName(cache[0]);
                for (int i = 1; i < cache.length; i++) {
                    Field f = c.getDeclaredField(cache[i]);
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
            // the lifecycle tracker the application registered: as new, so the first activity initializes the SDK
            Object tracker = ActivityLifecycleTracker.getInstance();
            java.lang.reflect.Constructor<?> make = ActivityLifecycleTracker.class.getDeclaredConstructor();
            make.setAccessible(true);
            Object fresh = make.newInstance();
            for (Field f : ActivityLifecycleTracker.class.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(tracker, f.get(fresh));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Context c = RuntimeEnvironment.getApplication();
        // the per-source flags that MetaDataReader derives and caches from APPBOX_LOCATION_SOURCES
        for (String source : new String[] {"GPS", "Wi-Fi", "iBeacon"}) {
            meta().remove("APPBOX_LOCATION_SOURCES_" + source);
        }
        c.getSharedPreferences("jp.quavalor.appbox_prefs", Context.MODE_PRIVATE).edit()
                .putString("appbox_user_temp_id", "tmp-ui-1")
                .putString("appbox_user_id", USER)
                .putBoolean("appbox_active", true)
                .commit();
        return c;
    }

    /** The app's manifest meta-data as the SDK reads it (cached for the process, which each test starts afresh). */
    static Bundle meta() {
        return MetaDataReader.getMetaData(RuntimeEnvironment.getApplication());
    }

    /** MainActivity, as the launcher's destination shows it. */
    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // what it asked at its start (the opt-in's permission request) is not under test here
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** A screen of the app that opens the marketing screens (as the list, a section or a notification does). */
    static Activity launcher() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Picks a drawer entry of MainActivity and returns the intent it starts. */
    static Intent drawer(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_view_service);
        MenuItem item = nav.getMenu().findItem(itemId);
        main.onNavigationItemSelected(item);
        return started(main);
    }

    /** The next activity started (from the given context: the app keeps one queue of them). */
    static Intent started(Context from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next;
    }

    /** Builds the activity an intent names, as the system would start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses a dialog button (its click is handled on the main looper). */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        assertTrue("timed out waiting for " + what, Ui.waitUntil(condition, Duration.ofSeconds(15)));
    }

    static void assertOpens(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
