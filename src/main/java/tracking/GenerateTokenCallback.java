package tracking;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxGenerateTokenResponse;

/**
 * Keeps a generated pairing token in the shared state, then passes the result on to the caller's
 * callback.
 */
public final class GenerateTokenCallback implements AppboxAsyncCallback<AppboxGenerateTokenResponse> {
    private final AppboxAsyncCallback<AppboxGenerateTokenResponse> callback;

    public GenerateTokenCallback(AppboxAsyncCallback<AppboxGenerateTokenResponse> callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(AppboxGenerateTokenResponse response) {
        NoCodeTrackingState.getInstance().token = response.token;
        callback.onComplete(response);
    }

    @Override
    public void onError(AppboxError error) {
        callback.onError(error);
    }
}
