/*
 * Hosts a member card page in a web view whose JavaScript and DOM storage switches come from
 * boolean resources. It replaces the base client with one that, when the main page fails to load,
 * loads a string resource into the same view. initWebView is the only override with its own logic;
 * the others just call super.
 */
package jp.quavalor.ibox.sample.ui.appbox.membercard

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import jp.co.ma_go.R
import jp.quavalor.appbox.membercard.ui.AppboxMembercardWebViewActivity

/**
 * Webページを表示するViewの初期化時にWebViewClientを入れている
 */
class CustomAppboxMembercardWebViewActivity: AppboxMembercardWebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    //================================================================================
    // Override methods
    //================================================================================

    override fun initWebView() {
        val webSettings = webView.settings
        // Both flags are read from resources each time initWebView runs, so enabling or disabling
        // them only needs a resource change.
        webSettings.javaScriptEnabled = resources.getBoolean(R.bool.appbox_membercard_web_view_enable_javascript)
        webSettings.domStorageEnabled = resources.getBoolean(R.bool.appbox_membercard_web_view_enable_dom_storage)
        // The progress bar from the activity is passed into the client, which hands it on to the
        // base client constructor.
        webView.webViewClient = ProgressWebViewClient(progressBar)
    }

    override fun loadUrl() {
        super.loadUrl()
    }

    //================================================================================
    // WebViewClient
    //================================================================================

    /**
     * エラー発生時にエラー用のHTMLを表示するWebViewClient
     */
    class ProgressWebViewClient(progressBar: ProgressBar) : AppboxMembercardWebViewClient(progressBar) {

        /**
         * The page start and finish callbacks only delegate, so the base client's behaviour for
         * them is unchanged.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Super is not called, so the base error handling is skipped. The string resource is
            // loaded as a URL into the failing view. Errors of subresources are skipped.
            if (request?.isForMainFrame == false) return
            // The context is taken from the failing view itself, so the client needs no reference
            // to the activity.
            view?.loadUrl(view.context.getString(R.string.appbox_membercard_webview_error_html))
        }
    }

}
