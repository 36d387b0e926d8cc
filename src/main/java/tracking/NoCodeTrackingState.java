package tracking;

import java.util.List;

import app.tracking.ActivityTracker;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxEvent;

/**
 * Shared no-code tracking state: the pairing token, the loaded event definitions and the
 * lifecycle tracker that the SDK registers.
 */
public final class NoCodeTrackingState {
    private static NoCodeTrackingState instance;

    public final ActivityTracker activityTracker = new ActivityTracker();
    /** Set by a successful pairing; null means not paired. */
    public String token;
    /** Null until the event list has been loaded. */
    public List<AppboxEvent> events;

    public static synchronized NoCodeTrackingState getInstance() {
        if (instance == null) {
            instance = new NoCodeTrackingState();
        }
        return instance;
    }
}
