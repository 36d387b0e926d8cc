/*
 * Shows a web page whose URL is passed in the Intent. onCreate sets the layout, configures the
 * WebView and attaches a client, then loads the URL. The client shows the progress bar when a page
 * starts and hides it when it finishes. When the main frame fails to load, it loads the page named
 * by a string resource into the same view instead.
 */
package jp.quavalor.appbox.catalog.ui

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
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity

/**
 * WebViewを表示するActivity
 */
open class AppboxCatalogWebViewActivity : AppboxBaseActivity() {

    /** ウェブビュー  */
    val webView by lazy {
        findViewById<WebView>(R.id.appbox_catalog_web_view)
    }

    /** Webページ表示中のプログレスバー  */
    val progressBar by lazy {
        findViewById<ProgressBar>(R.id.appbox_catalog_web_view_progressbar)
    }

    /**
     * ウェブビュー初期化
     */
    open fun initWebView() {
        val settings = webView.settings
        // JavaScript and DOM storage are switched by boolean resources, so an app can change them
        // by overriding those resource values.
        settings.javaScriptEnabled = resources.getBoolean(R.bool.appbox_catalog_web_view_enable_javascript)
        settings.domStorageEnabled = resources.getBoolean(R.bool.appbox_catalog_web_view_enable_dom_storage)
        // The client is attached before loadUrl runs in onCreate, so the first page's start and
        // finish events already drive the progress bar.
        webView.webViewClient = AppboxCatalogWebViewClient(progressBar)
    }

    /**
     * ページのロード
     */
    open fun loadUrl() {
        val url = intent.getStringExtra(KEY_URL)
        // If the Intent has no URL extra, nothing is loaded.
        url?.let { webView.loadUrl(it) }
    }

    /**
     * ${@inheritDoc }
     *
     * @param savedInstanceState ${@inheritDoc }
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_catalog_web_view_activity)
        initWebView()
        loadUrl()
    }

    /** Webページの読み込み処理  */
    open class AppboxCatalogWebViewClient(val progressBar: ProgressBar) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // This fires for every finished page, including the error page loaded below.
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            // Errors for subresources return here. A null request does not, because null == false
            // is false, so it is handled like a main-frame error.
            if (request?.isForMainFrame == false) return
            // Loading the error page restarts the page cycle, so onPageStarted shows the bar again
            // and onPageFinished hides it.
            view?.loadUrl(view.context.getString(R.string.appbox_catalog_webview_error_html))
        }
    }

    companion object {

        /** Intentのキー：読み込みページのURL  */
        const val KEY_URL = "KEY_URL"

        /**
         * Intnetの取得
         *
         * @param context コンテキスト
         * @param url 読み込みページのURL
         * @return Intent
         */
        @JvmStatic
        fun createIntent(context: Context, url: String): Intent {

            // The URL is stored under KEY_URL, which loadUrl reads back.
            return Intent(context,AppboxCatalogWebViewActivity::class.java)
                .putExtra(KEY_URL, url)
        }
    }
}
