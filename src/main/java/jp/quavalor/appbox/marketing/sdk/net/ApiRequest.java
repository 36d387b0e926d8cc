/*
 * Base for the marketing SDK's HTTP calls. fetch runs the inherited execute and turns an error
 * payload or malformed JSON into an SdkIoException. Otherwise it parses the body with the
 * subclass's onParseJson and passes the value to onResult before returning it. onResult and
 * onApiError are optional hooks.
 */
package jp.quavalor.appbox.marketing.sdk.net;

import android.content.Context;

import java.io.IOException;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.core.sdk.net.BaseApiRequest;
import jp.quavalor.appbox.marketing.sdk.common.PLog;
import jp.quavalor.appbox.marketing.sdk.common.PrefsStore;
import jp.quavalor.appbox.marketing.sdk.exception.SdkIoException;

import org.json.JSONException;

public abstract class ApiRequest<T> extends BaseApiRequest<T> {

    public ApiRequest(Context context) {
        super(context);
    }

    public T fetch() throws IOException {
        // Checked before any network call, so no request goes out while privacy consent is still
        // needed.
        if (PrefsStore.needsPrivacyConsent(mContext)) {
            throw new SdkIoException("Privacy Control Denied");
        }
        T result;
        final String resultString = this.execute();
        try {
            final AppboxError error = AppboxCoreUtil.checkErrorResponse(resultString);
            if (error != null) {
                onApiError(mContext, error);
                throw new SdkIoException(error.code + ":" + error.detail);
            }
            result = this.onParseJson(mContext, resultString);
        } catch (JSONException e) {
            PLog.e(e);
            throw new SdkIoException(e);
        }
        // Runs only after a successful parse; a subclass may throw SdkIoException here to fail the
        // whole fetch.
        this.onResult(mContext, result);
        return result;
    }

    public void onResult(Context context, T result) throws SdkIoException {
        // this is optional
    }

    public void onApiError(Context context, AppboxError error) {
        // this is optional
    }
}
