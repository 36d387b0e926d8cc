package jp.quavalor.appbox.membercard.sdk.manager

import android.content.Context
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardBarcodeImageFormat

/**
 * バーコード画像生成リクエスト情報
 *
 * @property context          Context
 * @property type             バーコードの種類
 * @property width            画像の幅
 * @property height           画像の高さ
 * @property barcodeFormat    バーコード画像保存フォーマット
 */
class BarcodeImageManager(
    @JvmField val context: Context,
    @JvmField val type: String,
    @JvmField val width: Int,
    @JvmField val height: Int,
    @JvmField val barcodeFormat: AppboxMembercardBarcodeImageFormat
)
