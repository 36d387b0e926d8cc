package tracking;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxEventResponse;

/**
 * Keeps a loaded event list in the shared state, then passes the result on to the caller's
 * callback when there is one.
 */
public final class EventListCallback implements AppboxAsyncCallback<AppboxEventResponse> {
    private final NoCodeTrackingState state;
    private final AppboxAsyncCallback<AppboxEventResponse> callback;
    private final Context context;

    public EventListCallback(NoCodeTrackingState state, AppboxAsyncCallback<AppboxEventResponse> callback, Context context) {
        this.state = state;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onComplete(AppboxEventResponse response) {
        state.events = response.eventList;
        if (callback != null) {
            callback.onComplete(response);
        }
    }

    @Override
    public void onError(AppboxError error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}
