/*
 * ImageView that downloads an image by URL and falls back to a drawable resource. setImageUrl
 * records the default, then shows it at once for a null URL, or calls AppboxClient.downloadImage,
 * whose callbacks post to the UI thread to show the bitmap or the default. Each state has its own
 * scale type, set by setStatefulScaleType and FIT_CENTER until then. Replies are not matched to
 * the URL that was asked for, so after repeated calls the view shows whichever reply arrives last.
 */
package jp.quavalor.appbox.core.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil;
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback;
import jp.quavalor.appbox.core.sdk.model.AppboxError;
import jp.quavalor.appbox.core.sdk.net.AppboxClient;

/**
 * ネットワークから画像を読み込むImageView
 *
 */
public class NetworkImageView extends AppCompatImageView {

    /**
     * 0 means no default; showDefaultImage then changes nothing.
     */
    private int defaultImageResource;
    private ScaleType scaleTypeWithImage = ScaleType.FIT_CENTER;
    private ScaleType scaleTypeNoImage = ScaleType.FIT_CENTER;

    /**
     * デフォルト画像を設定
     *
     * @param resId リソースID
     */
    public void setDefaultImage(int resId) {
        this.defaultImageResource = resId;
    }

    /**
     * 画像をセット
     *
     * @param url Url
     */
    public void setImageUrl(String url) {
        // Passing the current default keeps any image from setDefaultImage, so a null URL or a
        // failed download shows it.
        setImageUrl(url, defaultImageResource);
    }

    /**
     * 画像をセット
     *
     * @param url Url
     * @param resId リソースID
     */
    public void setImageUrl(String url, int resId) {
        // The stored default is replaced on each call, so passing 0 turns the fallback off for
        // later calls as well.
        this.defaultImageResource = resId;
        if (url == null) {
            showDefaultImage();
            return;
        }

        AppboxClient.downloadImage(getContext(), url, new AppboxAsyncCallback<Bitmap>() {
            @Override
            public void onComplete(Bitmap result) {
                AppboxCoreUtil.runOnUiThread(() -> {
                    NetworkImageView.this.setImageBitmap(result);
                });
            }

            @Override
            public void onError(AppboxError error) {
                AppboxCoreUtil.runOnUiThread(() -> {
                    NetworkImageView.this.showDefaultImage();
                });
            }
        });
    }

    public void setStatefulScaleType(ScaleType scaleTypeWithImage, ScaleType scaleTypeNoImage) {
        this.scaleTypeWithImage = scaleTypeWithImage;
        this.scaleTypeNoImage = scaleTypeNoImage;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Any bitmap, including one set directly by a caller, switches to the with-image scale
        // type; it is set before super so the new image is drawn with it.
        setScaleType(scaleTypeWithImage);
        super.setImageBitmap(bm);
    }

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void showDefaultImage() {
        // With no default, a null URL or a failed download leaves the previous image and scale
        // type on screen.
        if (defaultImageResource != 0) {
            setScaleType(scaleTypeNoImage);
            setImageResource(defaultImageResource);
        }
    }
}
