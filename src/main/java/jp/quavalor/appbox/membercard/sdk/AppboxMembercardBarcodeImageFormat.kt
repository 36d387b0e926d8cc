/*
 * Pairs barcode image formats with Bitmap compression formats; the file extension is the
 * lowercased constant name, so JPG gives "jpg".
 */
package jp.quavalor.appbox.membercard.sdk

import android.graphics.Bitmap

/**
 * 画像のフォーマットの定数を管理するクラス.
 */
enum class AppboxMembercardBarcodeImageFormat constructor(val format: Bitmap.CompressFormat) {
    PNG(Bitmap.CompressFormat.PNG),
    JPG(Bitmap.CompressFormat.JPEG);

    fun toFileExtension(): String = name.lowercase()
}
