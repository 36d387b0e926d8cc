/*
 * Opens a URL taken from its intent in a WebView. onCreate sets the layout, configures the view,
 * then loads the page. The nested client shows the progress bar while a page loads and hides it
 * when loading ends. If the main frame fails, it loads an error page in place of the failed page.
 */
package jp.quavalor.appbox.membercard.ui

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
import jp.quavalor.appbox.membercard.R

open class AppboxMembercardWebViewActivity : AppboxBaseActivity() {
    companion object {
        const val KEY_URL = "KEY_URL"

        @JvmStatic
        fun createIntent(context: Context, url: String): Intent =
            Intent(context, AppboxMembercardWebViewActivity::class.java).apply {
                putExtra(KEY_URL, url)
            }
    }

    val webView: WebView by lazy {
        findViewById(R.id.appbox_membercard_web_view)
    }

    val progressBar: ProgressBar by lazy {
        findViewById(R.id.appbox_membercard_web_view_progressbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // WebView画面生成処理
        setContentView(R.layout.appbox_membercard_web_view_activity)
        // WebView初期化、URL読み込み
        initWebView()
        // This runs after initWebView, so the settings and client are in place before loading
        // starts.
        loadUrl()
    }

    open fun initWebView() {
        webView.settings.run {
            // Both switches come from boolean resources, so an app can change them without
            // changing code.
            javaScriptEnabled = resources.getBoolean(R.bool.appbox_membercard_web_view_enable_javascript)
            domStorageEnabled = resources.getBoolean(R.bool.appbox_membercard_web_view_enable_dom_storage)
        }
        webView.webViewClient = AppboxMembercardWebViewClient(progressBar)
    }

    open fun loadUrl() {
        // With no URL extra, nothing is loaded.
        intent.getStringExtra(KEY_URL)?.run {
            webView.loadUrl(this)
        }
    }

    open class AppboxMembercardWebViewClient(val progressBar: ProgressBar) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // isForMainFrame being false means a subresource failed, and such failures are
            // ignored. A null request is not skipped.
            if (request?.isForMainFrame == false) return
            view?.run {
                // The string resource is passed to loadUrl, so it must hold something loadUrl can
                // open.
                loadUrl(context.getString(R.string.appbox_membercard_webview_error_html))
            }
        }
    }
}
