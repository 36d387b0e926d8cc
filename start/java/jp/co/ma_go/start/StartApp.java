package jp.co.ma_go.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import jp.co.ma_go.testing.StubServerRule;
import jp.co.ma_go.testing.StubServerTestRunner;
import jp.co.ma_go.testing.Ui;
import jp.quavalor.ibox.sample.ui.MainActivity;
import jp.quavalor.ibox.sample.ui.appbox.startup.CustomAppboxStartupSplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in API server with its default data (stubs/server/data) and
 * runs the app under Robolectric from its launcher, through the splash (and the tutorial on a first run) to
 * MainActivity and its tabs, printing what each screen shows. It is not a test.
 */
public final class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The run stopped: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(StubServerTestRunner.class)
    public static class Run {

        @Rule
        public final StubServerRule server = new StubServerRule();

        @Test
        public void start() {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = Robolectric.buildActivity(CustomAppboxStartupSplashActivity.class, launcher).setup().get();
            for (int step = 0; step < 10 && !(screen instanceof MainActivity); step++) {
                Intent next = waitForNextScreen(screen);
                if (next == null) {
                    return;
                }
                screen = open(next);
            }
            if (screen instanceof MainActivity) {
                TabLayout tabs = ((MainActivity) screen).binding.tabLayout;
                for (int i = 0; i < tabs.getTabCount(); i++) {
                    tabs.selectTab(tabs.getTabAt(i));
                    Ui.settle(Duration.ofSeconds(3));
                    print(screen, "tab " + tabs.getTabAt(i).getText());
                }
            }
        }

        /**
         * Shows the screen's texts, then waits for it to open the next one (pressing the tutorial's next button, and
         * the skip button of an optional app-update dialog).
         */
        private static Intent waitForNextScreen(Activity screen) {
            Ui.settle(Duration.ofSeconds(3));
            print(screen, null);
            for (int i = 0; i < 30; i++) {
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    return next;
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("== dialog");
                    for (String text : Ui.texts(dialog.getWindow().getDecorView())) {
                        System.out.println("   " + text.replace('\n', ' '));
                    }
                    View skip = dialog.findViewById(android.R.id.button2);
                    if (skip == null || !skip.isShown()) {
                        System.out.println("(the dialog has no skip button)");
                        return null;
                    }
                    skip.performClick();
                }
                View button = findText(screen.getWindow().getDecorView());
                if (button != null) {
                    button.performClick();
                    print(screen, null);
                }
                Ui.settle(Duration.ofSeconds(1));
            }
            System.out.println("(no next screen)");
            return null;
        }

        private static Activity open(Intent intent) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                return Robolectric.buildActivity(type, intent).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void print(Activity screen, String part) {
            System.out.println("== " + screen.getClass().getSimpleName() + (part == null ? "" : " (" + part + ")"));
            for (String text : Ui.texts(screen.getWindow().getDecorView())) {
                System.out.println("   " + text.replace('\n', ' '));
            }
        }

        /** The tutorial's next / finish button, if the screen shows one. */
        private static View findText(View view) {
            int id = view.getResources().getIdentifier("appbox_startup_tutorial_footer_button", "id", view.getContext().getPackageName());
            View next = id == 0 ? null : view.findViewById(id);
            return next != null && next.isShown() ? next : null;
        }
    }
}
