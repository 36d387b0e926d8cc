/*
 * Callback for the operation-log upload. Success does nothing, while an error clears the shared
 * token, which stops further uploads from ViewTracker.sendEvent, and shows a toast on the UI
 * thread through TaskRunnable type 0.
 */
package app.tracking;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

import tracking.NoCodeTrackingState;

public final class OperationLogCallback implements AppboxAsyncCallback {
    private final Context context;

    public OperationLogCallback(Context context) {
        super();
        this.context = context;
    }

    public void onComplete(Object response) {
    }

    public void onError(AppboxError error) {
        NoCodeTrackingState.getInstance().token = null;
        AppboxCoreUtil.runOnUiThread(new TaskRunnable(context, 0));
    }
}
