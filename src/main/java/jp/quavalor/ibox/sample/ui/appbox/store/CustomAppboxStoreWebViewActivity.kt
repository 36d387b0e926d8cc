/*
 * Shows a store page in a WebView. The URL comes from the "KEY_URL" extra written by
 * WebViewIntentBuilder, and the base class loads it. initWebView reads the JavaScript and DOM
 * storage switches from boolean resources and installs a client built on the SDK's progress
 * client. That client replaces the page with error HTML when the main frame fails.
 */
package jp.quavalor.ibox.sample.ui.appbox.store

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar

import jp.co.ma_go.R
import jp.quavalor.appbox.store.ui.AppboxStoreWebViewActivity

class CustomAppboxStoreWebViewActivity : AppboxStoreWebViewActivity() {

    class WebViewIntentBuilder {
        companion object {

            fun createIntent(context: Context, url: String): Intent {
                return Intent(context, CustomAppboxStoreWebViewActivity::class.java).apply {
                    putExtra("KEY_URL", url)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun initWebView() {
        with(webView.settings) {
            // Both switches are resource booleans, so they can be changed per resource
            // configuration without changing this code.
            javaScriptEnabled = resources.getBoolean(R.bool.appbox_store_web_view_enable_javascript)
            domStorageEnabled = resources.getBoolean(R.bool.appbox_store_web_view_enable_dom_storage)
        }
        webView.webViewClient = ProgressWebViewClient(progressBar)
    }

    override fun loadUrl() {
        super.loadUrl()
    }

    class ProgressWebViewClient(progressBar: ProgressBar): AppboxStoreWebViewActivity.AppboxStoreWebViewClient(progressBar) {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * A failing subresource such as an image leaves the page as is. A null request makes the
         * comparison null, not false, so the error page is loaded in that case as well.
         */
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            //You can set your error html message here
            if (request?.isForMainFrame == false) return
            view?.apply {
                // The string resource is handed to loadUrl as the address to load, so its content
                // must be in a form that loadUrl accepts.
                loadUrl(context.getString(R.string.appbox_store_webview_error_html))
            }
        }
    }
}
