/*
 * Watches the login WebView for two custom-scheme URLs. On the success URL it empties the saved
 * barcode image folder and tells the authenticator. On the failed URL it only tells the
 * authenticator.
 */
package jp.quavalor.appbox.membercard.sdk.view

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.quavalor.appbox.membercard.sdk.auth.AppboxMembercardWebViewAuthenticator
import java.io.File

/**
 * ログイン用WebViewClient
 */
open class AppboxMembercardLoginWebViewClient(
    private val context: Context,
    private val authenticator: AppboxMembercardWebViewAuthenticator
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Matching is by substring, so text before or after the marker still counts as a match.
        return if (request?.url?.toString()?.contains("appbox://member/login/success") == true) {
            // 再ログイン成功だったら、保存済みのバーコード画像を削除して、コールバック
            val membercardDir = File(context.filesDir, "membercard")
            if (!membercardDir.exists()) {
                membercardDir.mkdir()
            }
            val barcodeImagesDir = File(membercardDir, "barcode_images")
            if (!barcodeImagesDir.exists()) {
                barcodeImagesDir.mkdir()
            }
            // Removes the images written by BarcodeImageSavingCallback so they are generated again
            // after the new login. listFiles gives null if the folder cannot be listed, and then
            // nothing is deleted.
            barcodeImagesDir.listFiles()?.forEach { it.delete() }
            authenticator.onLoginSuccess()
            // Returning true keeps the WebView from trying to load the custom-scheme URL itself.
            true
        } else if (request?.url?.toString()?.contains("appbox://member/login/failed") == true) {
            // 再ログイン失敗だったら、コールバック
            authenticator.onLoginFailed()
            true
        } else {
            super.shouldOverrideUrlLoading(view, request)
        }
    }
}
