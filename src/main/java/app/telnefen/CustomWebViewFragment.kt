package app.telnefen

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCore
import jp.quavalor.appbox.telretor.ui.fragment.AppboxWebViewFragment
import jp.quavalor.appbox.marketing.sdk.AppboxJsUrlParser

open class CustomWebViewFragment : AppboxWebViewFragment() {

    override fun initWebView() {
        webView.settings.apply {
            setJavaScriptEnabled(resources.getBoolean(R.bool.appbox_telretor_web_view_enable_javascript))
            setDomStorageEnabled(resources.getBoolean(R.bool.appbox_telretor_web_view_enable_dom_storage))
        }
        webView.webViewClient = CustomWebViewClient(progressBar)
    }

    override fun loadUrl() {
        // A null url loads nothing and leaves the WebView blank.
        url?.let {
            webView.loadUrl(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.appbox_telretor_webview_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = view
        initWebView()
        loadUrl()
    }

    companion object WebViewFragmentFactory {
        fun newInstance(url: String?): CustomWebViewFragment = CustomWebViewFragment().apply {
            arguments = Bundle().apply {
                putString("KEY_URL", url)
            }
        }
    }

    class CustomWebViewClient(progressBar: ProgressBar) :
        AppboxWebViewFragment.AppboxTelretorWebViewClient(progressBar) {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val parser = AppboxJsUrlParser(request.url.toString())
            val appboxJsCmd = parser.getAppboxJsCmd("callback")
            var handled = false
            // appbox://user_uid?callback=... を受けたらユーザーIDをコールバックに渡す
            if (appboxJsCmd != null && TextUtils.equals("appbox", parser.appboxScheme)
                && TextUtils.equals("user_uid", parser.appboxMethod)
            ) {
                // If getAppboxJsCmd returns onUid, this loads javascript:onUid("<id>") with the
                // user ID inside double quotes. Returning true then stops the WebView from
                // navigating to the appbox URL itself, and any other URL goes to the base client.
                view.loadUrl(String.format("javascript:%s(\"%s\")", appboxJsCmd, AppboxCore.getUserId(view.context)))
                handled = true
            }
            if (handled) {
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?,
        ) {
            // The base handler is not called. Only main-frame failures swap in the error page,
            // loaded as a URL from a string resource, while failed subresources such as images
            // leave the page as it is.
            if (view?.context == null) return
            if (request?.isForMainFrame == true && view != null) {
                view.loadUrl(view.context.getString(R.string.appbox_telretor_webview_error_html))
            }
        }
    }
}
