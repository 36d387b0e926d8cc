package jp.quavalor.appbox.content.ui.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.quavalor.appbox.content.ui.AppboxContentWebViewActivity

open class AppboxContentDetailWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Stays null until loadData runs, so resumeHtml does nothing before that.
     */
    var html: String? = null

    init {
        settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setGeolocationEnabled(true)
        }
        webViewClient = AppboxContentDetailWebViewClient(this)
    }

    open fun loadData(data: String) {
        this.html = data
        loadDataWithBaseURL(null, data, MINE_TYPE, ENCODING, null)
    }

    open fun resumeHtml() {
        html?.let {
            loadDataWithBaseURL(null, it, MINE_TYPE, ENCODING, null)
        }
    }

    open class AppboxContentDetailWebViewClient(val webView: WebView) : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // URLs with any other prefix, such as plain http, keep loading inside this view.
            url?.takeIf { it.startsWith(HTTPS_SCHEME) }?.let {
                onLinkAction(it)
            }
        }

        open fun onLinkAction(destUrl: String) {
            val uri = Uri.parse(destUrl)
            // For example, a URL ending in ?abx.action=url_in opens the in-app activity; a missing
            // parameter or any other value opens the VIEW intent.
            val intent = if (ABX_URL_IN == uri.getQueryParameter(ABX_ACTION)) {
                AppboxContentWebViewActivity.createIntent(webView.context, destUrl)
            } else {
                Intent("android.intent.action.VIEW", uri)
            }
            try {
                webView.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // 対応するアプリがない場合は何もしない
            }
            // This runs whether or not an activity was started, so a matched https page is never
            // shown in this view.
            webView.stopLoading()
        }
    }

    companion object {
        const val HTTPS_SCHEME = "https://"
        const val ABX_ACTION = "abx.action"
        const val ABX_URL_IN = "url_in"
        const val MINE_TYPE = "text/html; charset=utf-8"
        const val ENCODING = "UTF-8"
    }

}
