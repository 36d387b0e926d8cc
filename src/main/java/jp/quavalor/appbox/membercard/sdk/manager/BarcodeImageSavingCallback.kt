/*
 * Wraps a barcode-result callback so that, on success, the bitmap is written under
 * filesDir/membercard/barcode_images before the wrapped callback hears of it. Errors are passed
 * straight through and nothing is saved. The file name comes from the request's type, width and
 * height, so a second request with the same values overwrites the earlier image.
 */
package jp.quavalor.appbox.membercard.sdk.manager

import android.text.TextUtils
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardBarcodeResponse
import java.io.File
import java.io.FileOutputStream

internal class BarcodeImageSavingCallback(
    private val request: BarcodeImageManager,
    private val callback: AppboxAsyncCallback<AppboxMembercardBarcodeResponse>
) : AppboxAsyncCallback<AppboxMembercardBarcodeResponse> {

    override fun onComplete(result: AppboxMembercardBarcodeResponse?) {
        // バーコード画像保存して、コールバック呼び出す
        val response = result as AppboxMembercardBarcodeResponse

        // filesDir配下にバーコード画像の保存先フォルダを用意する
        val bitmap = response.imageBitmap
        val files = request.context.filesDir
        // mkdir creates only one level, so membercard has to exist before barcode_images can be
        // made inside it.
        val membercardDir = File(files, "membercard")
        if (!membercardDir.exists()) {
            membercardDir.mkdir()
        }
        val barcodeImagesDir = File(membercardDir, "barcode_images")
        if (!barcodeImagesDir.exists()) {
            barcodeImagesDir.mkdir()
        }

        // Bitmapファイルに保存する
        val fileName = TextUtils.join(
            "_",
            arrayOf(request.type, request.width.toString(), request.height.toString())
        ) + "." + request.barcodeFormat.toFileExtension()
        // For type "qr", width 300 and height 200 the name is "qr_300_200." followed by the
        // format's extension.
        val file = File(barcodeImagesDir, fileName)
        val fos = FileOutputStream(file)
        bitmap.compress(
            request.barcodeFormat.format,
            100,
            fos
        )
        fos.close()

        // This runs only after the stream is closed, so the image is already on disk when the
        // caller is told.
        callback.onComplete(response)
    }

    override fun onError(appboxError: AppboxError?) {
        callback.onError(appboxError)
    }
}
