/*
 * A Runnable that puts the response's barcode bitmap into the given ImageView. Because it touches
 * a view, it must run on the main thread.
 */
package jp.quavalor.appbox.membercard.ui.fragment

import android.widget.ImageView

import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardBarcodeResponse

/**
 * [kind]に応じてバーコード画像を[imageView]に表示するRunnable。
 */
class BarcodeImageRunnable(
    val imageView: ImageView,
    val response: AppboxMembercardBarcodeResponse,
    val kind: Int,
) : Runnable {
    /**
     * Every kind, 0 included, only sets response.imageBitmap on the view.
     */
    override fun run() {
        when (kind) {
            0 -> {
                imageView.setImageBitmap(response.imageBitmap)
            }
            else -> {
                imageView.setImageBitmap(response.imageBitmap)
            }
        }
    }
}
