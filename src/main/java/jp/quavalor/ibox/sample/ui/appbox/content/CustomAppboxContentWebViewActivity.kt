/*
 * Shows a web page in a screen whose JavaScript and DOM storage switches come from boolean
 * resources, and installs its own nested client in place of the parent's. That client passes page
 * start and finish straight to its parent class. On a main-frame load error it loads an HTML
 * string resource into the same view instead of calling super.
 */
package jp.quavalor.ibox.sample.ui.appbox.content

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar

import jp.co.ma_go.R
import jp.quavalor.appbox.content.ui.AppboxContentWebViewActivity

/**
 * 「AppboxContentWebViewActivity」クラス用のオリジナルクラス。
 */
class CustomAppboxContentWebViewActivity : AppboxContentWebViewActivity() {

    companion object {
        // 表示するURLを受け渡すためのIntentのキー
        const val KEY_URL = "KEY_URL"
    }

    /**
     * onCreate時の処理
     * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * WebViewの初期化処理
     *
     * JavaScriptとDOMストレージの設定を行い、独自のWebViewClientをセットする。
     * */
    override fun initWebView() {
        // Both flags come from boolean resources each time the view is set up, so changing them
        // needs only a resource edit.
        webView.settings.apply {
            javaScriptEnabled =
                resources.getBoolean(R.bool.appbox_content_web_view_enable_javascript)
            domStorageEnabled =
                resources.getBoolean(R.bool.appbox_content_web_view_enable_dom_storage)
        }
        // The progress bar reaches the parent client class through its constructor.
        webView.webViewClient = ProgressWebViewClient(progressBar)
    }

    /**
     * URLをロードする。
     * */
    override fun loadUrl() {
        super.loadUrl()
    }

    /**
     * WebViewに対してWebViewClientを継承した独自のクラスをセットするためのクラス。
     * */
    class ProgressWebViewClient(progressBar: ProgressBar) :
        AppboxContentWebViewActivity.AppboxContentWebViewClient(progressBar) {
        /**
         * ページ読み込み完了時の処理
         * */
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        /**
         * ページ読み込み開始時の処理
         * */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        /**
         * ページ読み込み時のエラー処理
         *
         * エラー用のHTMLを表示する。
         * */
        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Shows the error page from a string resource instead of calling super, but only for
            // main-frame requests. When view is null, nothing happens.
            if (request?.isForMainFrame == false) return
            // A null request makes the check above give null rather than false, so the error page
            // is still shown. The resource string goes to loadUrl, so it must be in a form loadUrl
            // accepts.
            view?.loadUrl(view.context.getString(R.string.appbox_content_webview_error_html))
        }
    }
}
