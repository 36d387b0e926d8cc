/*
 * Shows a catalog page in an in-app WebView with a progress bar and its own error page.
 * initWebView sets two WebView settings from boolean resources and then installs
 * ProgressWebViewClient. That client hands the progress bar to the store SDK's WebView client and
 * passes page start and finish straight through. It overrides load errors so a main-frame failure
 * loads an error page whose location comes from a string resource.
 */
package jp.quavalor.ibox.sample.ui.appbox.catalog

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.ui.AppboxCatalogWebViewActivity
import jp.quavalor.appbox.store.ui.AppboxStoreWebViewActivity

/**
 * In-App WebView を表示するサンプルact
 */
class CustomAppboxCatalogWebViewActivity : AppboxCatalogWebViewActivity() {

    /**
     * The progress bar is only passed to the base client's constructor. Any progress display is
     * done there.
     */
    class ProgressWebViewClient(
        progressBar: ProgressBar
    ) : AppboxStoreWebViewActivity.AppboxStoreWebViewClient(progressBar) {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // This overload also fires for failed subresources, so only a main-frame failure
            // swaps the whole page for the error HTML. Super is not called, so the base client's
            // error handling is skipped.
            if (request?.isForMainFrame == false) return
            // The string resource is passed to loadUrl as is, so its value must be something the
            // WebView can load as a URL.
            view?.loadUrl(view.context.getString(R.string.appbox_catalog_webview_error_html))
        }

    }

    /**
     * JavaScript and DOM storage are each switched by a bool resource, so they can be turned on or
     * off without touching this code.
     */
    override fun initWebView() {
        webView.settings.apply {
            javaScriptEnabled = resources.getBoolean(R.bool.appbox_catalog_web_view_enable_javascript)
            domStorageEnabled = resources.getBoolean(R.bool.appbox_catalog_web_view_enable_dom_storage)
        }
        // The client is installed after the settings are applied, so error handling for this
        // activity's loads goes through ProgressWebViewClient.
        webView.webViewClient = ProgressWebViewClient(progressBar)
    }

    override fun loadUrl() {
        super.loadUrl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
