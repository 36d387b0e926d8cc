/*
 * Shows content detail HTML in a web view with JavaScript, wide viewport, overview mode and
 * geolocation turned on, and routes link taps through a nested client. That client opens a link in
 * the app's own web view screen when its abx.action query parameter is url_in. Any other link goes
 * to whatever app can view the URI. In both cases the detail view's current load is stopped
 * afterwards.
 */
package jp.quavalor.ibox.sample.ui.appbox.content.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebView

import jp.quavalor.appbox.content.ui.view.AppboxContentDetailWebView
import jp.quavalor.ibox.sample.ui.appbox.content.CustomAppboxContentWebViewActivity

class CustomAppboxContentDetailWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defaultValue: Int = 0
) :
    AppboxContentDetailWebView(context, attrs, 0) {

    init {
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.setGeolocationEnabled(true)

        webViewClient = LinkWebViewClient(this)
    }

    /**
     * HTML読み込み処理
     */
    override fun loadData(data: String) {
        // HTMLの読み込み
        super.loadData(data)
    }

    override fun resumeHtml() {
        // HTMLを再開
        super.resumeHtml()
    }

    class LinkWebViewClient(webView: WebView) :
        AppboxContentDetailWebViewClient(webView) {
        /**
         * リンクをクリックした際の遷移先の切り替え
         * @param destUrl リンクのURL
         */
        override fun onLinkAction(destUrl: String) {
            val uri = Uri.parse(destUrl)
            val intent: Intent
            // Example: a link with ?abx.action=url_in opens CustomAppboxContentWebViewActivity
            // with the full URL under KEY_URL. A link without the parameter gets null here and
            // goes to ACTION_VIEW.
            if ("url_in" == uri.getQueryParameter("abx.action")) {
                intent = Intent(
                    this.webView.context,
                    CustomAppboxContentWebViewActivity::class.java
                ).putExtra(CustomAppboxContentWebViewActivity.KEY_URL, destUrl)
            } else {
                intent = Intent(Intent.ACTION_VIEW, uri)
            }
            try {
                this.webView.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // 対応するアプリがない場合は何もしない
            }
            // WebViewの読み込みを停止
            webView.stopLoading()
        }

        /**
         * ページ読み込み開始時の処理
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

    }
}
