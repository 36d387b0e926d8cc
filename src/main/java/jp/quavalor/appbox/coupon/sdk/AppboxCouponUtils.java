package jp.quavalor.appbox.coupon.sdk;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quavalor.appbox.core.sdk.net.AppboxClient;

/**
 * クーポン機能の画像リソースURL等の画像情報をセットするユーティリティクラス
 */
public final class AppboxCouponUtils {

    /**
     * 利用済みリストを透過させる透過度を返します。(半透過率: 0.5f, 不透明: 1.0f)
     *
     * @param usedFlag クーポン利用フラグ (true: 利用済み, false: 未使用)
     * @return 透過度
     */
    public static float getUsedListAlpha(boolean usedFlag) {
        return usedFlag ? 0.5f : 1.0f;
    }

    /**
     * 画像のサムネイルを ImageView にセットします。
     *
     * @param context Context
     * @param imageView サムネイル表示用の ImageView
     * @param textView プレースホルダーTextView (サムネイルがない場合は、TextViewを表示: VISIBLE、ImageViewを非表示: GONE)
     * @param url サムネイルURL (サムネイルがない場合は、URLプロパティに空文字列を指定)
     */
    public static void setThumbnail(Context context, ImageView imageView, TextView textView, String url) {
        // Both views are reset first so a reused view does not keep an earlier coupon's image or
        // placeholder while the download runs. INVISIBLE keeps the image's layout space.
        imageView.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.GONE);

        // url must be non-null; an empty string selects the placeholder and skips the download.
        if(url.isEmpty()) {
            imageView.setTag(null);
            textView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        } else {
            // The tag records which URL this view now expects. The callback shows the bitmap only
            // while the tag still holds this same String instance.
            imageView.setTag(url);
            AppboxClient.downloadImage(context, url, new AppboxCouponThumbnailCallback(url, imageView, textView));
        }
    }

    /**
     * 無期限を表す日時 (Unix時間)
     */
    public static final Long INDEFINITE_PERIOD = 7983845999L;
}
