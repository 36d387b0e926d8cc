/*
 * Receives the answer to setting the privacy status to Denied and ends the privacy screen:
 * RESULT_OK when the SDK reports true, and RESULT_CANCELED for false or an error.
 */
package jp.quavalor.ibox.sample.ui.appbox.marketing;

import android.app.Activity;

import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * 拒否ボタン押下時に行う処理のコールバックです。<br>
 */
public final class DenyCallback implements AppboxAsyncCallback {
    /** 呼び出し元のリスナーです。 */
    public final DenyClickListener listener;

    /**
     * DenyCallback を生成します。
     * @param listener 呼び出し元のリスナー
     */
    public DenyCallback(final DenyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(final AppboxError appboxError) {
        // setResult runs before finish so that the caller receives the code.
        listener.activity.setResult(Activity.RESULT_CANCELED);
        listener.activity.finish();
    }

    @Override
    public void onComplete(final Object o) {
        final boolean requestResult = (Boolean) o;
        // RESULT_OK here means the denial was stored, so the caller cannot tell accept from deny
        // by the result code alone.
        listener.activity.setResult((requestResult) ? Activity.RESULT_OK
                : Activity.RESULT_CANCELED);
        listener.activity.finish();
    }
}
