/*
 * Static entry points that hand a request to AppboxClient.execute for three server calls: token
 * generation, the event list, and operation log upload. The token and event-list results pass
 * through tracking callbacks that wrap the caller's callback. The event-list callback also
 * receives the shared NoCodeTrackingState and the context. Operation-log results go straight to
 * the caller's callback.
 */
package jp.quavalor.appbox.nocodetracking.sdk;

import android.content.Context;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxEventResponse;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxGenerateTokenResponse;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxOperationLogResponse;

import app.api.EventListRequest;
import app.api.GenerateTokenRequest;
import app.api.OperationBatch;
import app.api.OperationLogRequest;

import tracking.EventListCallback;
import tracking.GenerateTokenCallback;
import tracking.NoCodeTrackingState;

public final class AppboxNoCodeTrackingClient {
    /**
     * The caller's callback is wrapped in GenerateTokenCallback. The access key may be null when it
     * comes from the pairing activity.
     */
    public static void generateToken(Context context, String accessKey, AppboxAsyncCallback<AppboxGenerateTokenResponse> appboxAsyncCallback) {
        AppboxClient.execute(new GenerateTokenRequest(context, accessKey), new GenerateTokenCallback(appboxAsyncCallback));
    }

    public static void getEventList(Context context, AppboxAsyncCallback<AppboxEventResponse> appboxAsyncCallback) {
        // The singleton state is fetched at call time and handed to EventListCallback together
        // with the caller's callback and context.
        NoCodeTrackingState noCodeTrackingState = NoCodeTrackingState.getInstance();
        AppboxClient.execute(new EventListRequest(context), new EventListCallback(noCodeTrackingState, appboxAsyncCallback, context));
    }

    public static void writeOperationLog(Context context, OperationBatch operationBatch, AppboxAsyncCallback<AppboxOperationLogResponse> appboxAsyncCallback) {
        // The batch is passed whole into OperationLogRequest, and nothing here checks it for null
        // or emptiness.
        AppboxClient.execute(new OperationLogRequest(context, operationBatch), appboxAsyncCallback);
    }
}
