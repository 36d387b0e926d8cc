/*
 * Receives the asynchronous answer to setting the privacy status to Accepted and ends the privacy
 * screen with it. It reaches that screen through the listener that created it: setResult runs
 * first and finish second, so the caller receives the result code.
 */
package jp.quavalor.ibox.sample.ui.appbox.marketing;

import android.app.Activity;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * 許可ボタン押下時に行う処理のコールバックです。
 */
public final class AcceptCallback implements AppboxAsyncCallback {
    /** 呼び出し元のリスナーです。 */
    public final AcceptClickListener listener;

    /**
     * AcceptCallback を生成します。
     * @param listener 呼び出し元のリスナー
     */
    public AcceptCallback(final AcceptClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(final AppboxError appboxError) {
        // An SDK error gives the caller the same RESULT_CANCELED as a false answer, so the caller
        // cannot tell an error from a refusal.
        listener.activity.setResult(Activity.RESULT_CANCELED);
        listener.activity.finish();
    }

    @Override
    public void onComplete(final Object o) {
        // The SDK's answer is cast to Boolean, so anything else passed here throws
        // ClassCastException; true maps to RESULT_OK.
        final boolean requestResult = (Boolean) o;
        listener.activity.setResult((requestResult) ? Activity.RESULT_OK
                : Activity.RESULT_CANCELED);
        listener.activity.finish();
    }
}
