/*
 * Turns one API request into callback calls in two stages. doInBackground runs the request and
 * reports any IOException at once, as UnAuthorizedError for AppboxUnAuthorizedException and
 * NetworkError for the rest, then returns null. onPostExecute takes the response string and first
 * checks it for an error payload. It then either lets the same request parse the string and passes
 * that to onComplete, or passes the error to onError. A JSONException in either step becomes a
 * ResponseError.
 */
package jp.quavalor.appbox.core.sdk.manager;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncTask;
import jp.quavalor.appbox.core.sdk.common.AppboxResponseParser;
import jp.quavalor.appbox.core.sdk.exception.AppboxUnAuthorizedException;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;

import org.json.JSONException;

/**
 * 実際に API Request を行うリスナー.
 *
 */
public final class ApiRequestListener implements AppboxAsyncTask.ApiListener {

    public final BaseApiRequest request;
    public final AppboxAsyncCallback callback;

    /**
     * コンストラクタ.
     *
     * @param request  {@link BaseApiRequest} インスタンス.
     * @param callback {@link AppboxAsyncCallback} インスタンス.
     */
    public ApiRequestListener(BaseApiRequest request, AppboxAsyncCallback callback) {
        this.request  = request;
        this.callback = callback;
    }

    @Override
    public final String doInBackground() {
        try {
            return request.execute();
        } catch (IOException e) {
            // With no callback the failure is dropped and null is still returned.
            if (callback != null) {
                AppboxError error;
                if (e instanceof AppboxUnAuthorizedException) {
                    error = new AppboxError(AppboxError.ErrorType.UnAuthorizedError, null, e.getMessage());
                } else {
                    error = new AppboxError(AppboxError.ErrorType.NetworkError, null, e.getMessage());
                }
                callback.onError(error);
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(String result) {
        // With no callback the response is neither checked nor parsed.
        if (callback == null) {
            return;
        }
        // 通信エラーがない場合は null を返却される.
        try {
            AppboxError error = AppboxResponseParser.parseError(result);
            if (error == null) {
                // The request that produced the string also parses it, so the parsed type is
                // chosen per request.
                Object parsedResult = request.parse(result);
                callback.onComplete(parsedResult);
            } else {
                callback.onError(error);
            }
        } catch (JSONException e) {
            // Covers both a malformed error payload and a failed parse of a successful response.
            AppboxError error = new AppboxError(AppboxError.ErrorType.ResponseError, null, e.getMessage());
            callback.onError(error);
        }
    }
}
