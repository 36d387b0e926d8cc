/*
 * Shows a single URL in a WebView. onCreate sets the layout, configures the view and then loads
 * the URL from the intent. Configuration comes first so the client and settings are in place for
 * that first load. The nested client ties the progress bar to page loading and loads an error page
 * when the main frame fails.
 */
package jp.quavalor.appbox.content.ui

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
import jp.quavalor.appbox.content.R
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity

open class AppboxContentWebViewActivity : AppboxBaseActivity() {

    companion object {
        const val KEY_URL = "KEY_URL"

        @JvmStatic
        fun createIntent(context: Context, url: String): Intent {
            return Intent(context, AppboxContentWebViewActivity::class.java).putExtra(KEY_URL, url)
        }
    }

    /**
     * These lazy lookups only succeed after setContentView has run in onCreate.
     */
    val webView: WebView by lazy { findViewById(R.id.appbox_content_web_view) }
    val progressBar: ProgressBar by lazy { findViewById(R.id.appbox_content_web_view_progressbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_content_web_view_activity)

        initWebView()
        loadUrl()
    }

    open class AppboxContentWebViewClient(
        val progressBar: ProgressBar,
    ) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Subresource failures are ignored. A null request gives null rather than false, so it
            // is handled like a main-frame error.
            if (request?.isForMainFrame == false) return
            view?.loadUrl(view.context.getString(R.string.appbox_content_webview_error_html))
        }
    }

    open fun initWebView() {
        webView.settings.apply {
            // Both flags come from boolean resources, so they can differ between resource
            // configurations.
            javaScriptEnabled = resources.getBoolean(R.bool.appbox_content_web_view_enable_javascript)
            domStorageEnabled = resources.getBoolean(R.bool.appbox_content_web_view_enable_dom_storage)
        }
        webView.webViewClient = AppboxContentWebViewClient(progressBar)
    }

    open fun loadUrl() {
        // If the intent has no URL extra, nothing is loaded and the view stays blank.
        intent.getStringExtra(KEY_URL)?.let {
            webView.loadUrl(it)
        }
    }
}
