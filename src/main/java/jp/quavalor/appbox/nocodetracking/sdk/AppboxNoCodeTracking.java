/*
 * Hooks the shared NoCodeTrackingState's activity tracker into the application lifecycle and
 * reports pairing by whether that state holds a token.
 */
package jp.quavalor.appbox.nocodetracking.sdk;

import android.app.Application;

import tracking.NoCodeTrackingState;

public final class AppboxNoCodeTracking {
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(NoCodeTrackingState.getInstance().activityTracker);
    }

    public static boolean isPair() {
        return NoCodeTrackingState.getInstance().token != null;
    }
}
