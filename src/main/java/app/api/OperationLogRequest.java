/*
 * Uploads a batch of operation log entries: the constructor copies an OperationBatch and each of
 * its OperationItem entries into a JSON body, onExecute posts it, and onParseJson ignores the
 * reply and returns an empty response object.
 */
package app.api;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.nocodetracking.sdk.model.AppboxOperationLogResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OperationLogRequest extends BaseApiRequest {
    public final JSONObject body = new JSONObject();

    @Override
    public final String onExecute() throws IOException {
        return postJson(body);
    }

    @Override
    public final Object onParseJson(Context context, String json) {
        return new AppboxOperationLogResponse();
    }

    public OperationLogRequest(Context context, OperationBatch batch) {
        super(context);
        mUrl = "https://nocode-tracking.{appbox-api-domain}/capi/v1/operation_logs";
        try {
            // JSONObject.put with a null value removes the key, so null batch or item fields are
            // left out of the body rather than sent as JSON null.
            body.put("token", batch.token);
            body.put("timestamp", batch.timestamp);
            body.put("platform", batch.platform);

            JSONArray operations = new JSONArray();
            // The list must be non-null and hold only OperationItem objects; otherwise a
            // NullPointerException or ClassCastException escapes the constructor, since only
            // JSONException is caught.
            for (int i = 0; i < batch.operations.size(); i++) {
                OperationItem op = (OperationItem) batch.operations.get(i);
                JSONObject json = new JSONObject();

                json.put("timestamp", op.timestamp);
                json.put("view", op.view);
                json.put("view_controller", op.viewController);
                json.put("action", op.action);
                json.put("object_id", op.objectId);
                json.put("image", op.image);
                json.put("target_text", op.targetText);

                operations.put(json);
            }
            body.put("operations", operations);
        } catch (JSONException ignored) {
        }
    }
}
