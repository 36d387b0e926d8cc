/*
 * Shows a single URL in a WebView with a progress bar. onViewCreated stores the root view,
 * configures WebView settings from boolean resources, installs the client, and loads the URL from
 * the arguments. webView and progressBar are looked up through rootView, so this order must hold.
 * The client shows the progress bar while a page loads, hides it when the page finishes, and
 * replaces main-frame load failures with an error page.
 */
package jp.quavalor.appbox.telretor.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import jp.quavalor.appbox.telretor.R

/**
 * WebViewフラグメント
 */
open class AppboxWebViewFragment : Fragment() {

    /**
     * Null when the argument is missing or newInstance received null; loadUrl then does nothing
     * and the WebView stays empty.
     */
    val url: String? by lazy {
        arguments?.getString(KEY_URL)
    }

    lateinit var rootView: View

    /**
     * Looked up on each access, so it must not be read before onViewCreated sets rootView.
     */
    val webView: WebView get() =
        rootView.findViewById<WebView>(R.id.appbox_telretor_web_view)

    val progressBar: ProgressBar get() =
        rootView.findViewById<ProgressBar>(R.id.appbox_telretor_web_view_progressbar)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appbox_telretor_webview_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        initWebView()
        loadUrl()
    }

    /** WebViewの初期化処理 */
    open fun initWebView() {
        with(webView.settings) {
            // Both flags come from resource booleans, so they can be changed through resource
            // overrides without changing this code.
            javaScriptEnabled = resources.getBoolean(R.bool.appbox_telretor_web_view_enable_javascript)
            domStorageEnabled = resources.getBoolean(R.bool.appbox_telretor_web_view_enable_dom_storage)
        }
        // Set after the settings; the client keeps the progress bar it receives here.
        webView.webViewClient = AppboxTelretorWebViewClient(progressBar)
    }

    /** WebViewのリンク表示処理 */
    open fun loadUrl() {
        url?.let {
            webView.loadUrl(it)
        }
    }

    open class AppboxTelretorWebViewClient(val progressBar: ProgressBar) : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Only failures explicitly reported for sub-resources are skipped; a null request
            // still falls through to the error page.
            if (request?.isForMainFrame == false) return
            // The string resource is loaded as a URL in the same WebView, which starts a new page
            // load and so triggers the progress bar callbacks again.
            view?.loadUrl(view.context.getString(R.string.appbox_telretor_webview_error_html))
        }
    }

    companion object {
        /** URL保持用Key */
        const val KEY_URL = "KEY_URL"

        fun newInstance(url: String?): AppboxWebViewFragment {
            val fragment = AppboxWebViewFragment()
            val args = Bundle()
            args.putString(KEY_URL, url)
            fragment.arguments = args
            return fragment
        }
    }
}
