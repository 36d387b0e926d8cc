/*
 * Receives an async bitmap result for one ImageView and applies it on the UI thread: the bitmap on
 * success, or the appbox_error_icon drawable through ErrorIconTask on error. ErrorIconTask reads
 * the package-visible view and context fields.
 */
package jp.quavalor.appbox.marketing.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

class IconLoadCallback implements AppboxAsyncCallback<Bitmap> {

    final ImageView view;

    final Context context;

    public IconLoadCallback(ImageView view, Context context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onComplete(Bitmap bitmap) {
        AppboxCoreUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onError(AppboxError error) {
        AppboxCoreUtil.runOnUiThread(new ErrorIconTask(this));
    }
}
