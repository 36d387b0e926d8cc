/*
 * Wraps a caller's callback and passes each layout detail response or error straight to it, so
 * getTelretorDetail can give the request a callback typed for detail responses.
 */
package jp.quavalor.appbox.telretor.sdk.manager;

import androidx.annotation.NonNull;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutDetailResponse;

public final class LayoutDetailCallbackAdapter implements AppboxAsyncCallback<AppboxPublishedLayoutDetailResponse> {

    public final AppboxAsyncCallback callback;

    public LayoutDetailCallbackAdapter(AppboxAsyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(@NonNull AppboxPublishedLayoutDetailResponse result) {
        // Nothing is changed here; the caller receives the same response object.
        callback.onComplete(result);
    }

    @Override
    public final void onError(@NonNull AppboxError error) {
        callback.onError(error);
    }
}
