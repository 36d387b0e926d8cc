/*
 * Shows a URL passed in the intent inside a WebView. onCreate sets the layout, then initWebView
 * applies settings and a client, then loadUrl starts loading. The nested client shows the progress
 * bar while a page loads and hides it when the page finishes. If the main page fails, it loads an
 * error page from a string resource.
 */
package jp.quavalor.appbox.store.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.store.R

/**
 * WebViewを表示するActivity。
 * WebViewで指定したURLを読み込む。
 *
 */
open class AppboxStoreWebViewActivity : AppboxBaseActivity() {

    companion object {
        const val KEY_URL = "KEY_URL"

        @JvmStatic
        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, AppboxStoreWebViewActivity::class.java)
                .putExtra(KEY_URL, url)
        }
    }

    /**
     * Lazy lookup only works after setContentView. Touching either view earlier yields null and
     * throws, since the types are non-null.
     */
    val webView: WebView by lazy { findViewById<WebView>(R.id.appbox_store_web_view) }
    val progressBar: ProgressBar by lazy { findViewById<ProgressBar>(R.id.appbox_store_web_view_progressbar) }

    open fun initWebView() {
        webView.settings.apply {
            // JavaScript and DOM storage are switched on by boolean resources, so they can be
            // changed without code edits.
            javaScriptEnabled = resources.getBoolean(R.bool.appbox_store_web_view_enable_javascript)
            domStorageEnabled = resources.getBoolean(R.bool.appbox_store_web_view_enable_dom_storage)
        }
        // The client keeps its own reference to the same progress bar it toggles.
        webView.webViewClient = AppboxStoreWebViewClient(progressBar)
    }

    open fun loadUrl() {
        // With no URL extra, nothing is loaded and the WebView stays blank.
        intent.getStringExtra(KEY_URL)?.let { webView.loadUrl(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_store_web_view_activity)

        // Settings and client must be applied before loadUrl, or the first load would run without
        // them and skip the progress callbacks.
        initWebView()
        loadUrl()
    }

    open class AppboxStoreWebViewClient(val progressBar: ProgressBar) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Errors for subresources such as images are ignored. A null request makes the
            // comparison false, so it still falls through to the error page.
            if (request?.isForMainFrame == false) return
            // The error page load starts a new page, so onPageStarted shows the progress bar again
            // until that page finishes.
            view?.loadUrl(view.context.getString(R.string.appbox_store_webview_error_html))
        }
    }
}
