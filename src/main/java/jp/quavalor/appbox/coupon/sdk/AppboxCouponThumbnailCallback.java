package jp.quavalor.appbox.coupon.sdk;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;

/**
 * Applies a downloaded thumbnail to a view that may have been given another URL since the download
 * began.
 */
public final class AppboxCouponThumbnailCallback implements AppboxAsyncCallback<Bitmap> {

    public AppboxCouponThumbnailCallback(String url, ImageView imageView, TextView textView) {
        this.url = url;
        this.imageView = imageView;
        this.textView = textView;
    }

    @Override
    public void onComplete(final Bitmap result) {
        // View changes are posted to the UI thread because views may only be touched there.
        AppboxCoreUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 別のURLがセットされていない場合のみ表示する
                if (url == imageView.getTag() && result != null) {
                    textView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(result);
                }
            }
        });
    }

    @Override
    public void onError(AppboxError error) {
        final String url = this.url;
        final ImageView imageView = this.imageView;
        final TextView textView = this.textView;
        AppboxCoreUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On failure the placeholder replaces the image, the same layout as the empty-URL
                // case in setThumbnail, but only if no other URL has been set since.
                if (url == imageView.getTag()) {
                    textView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            }
        });
    }

    public final String url;
    public final ImageView imageView;
    public final TextView textView;
}
