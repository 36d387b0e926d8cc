/*
 * Hosts a login WebView: once its view exists, it builds an authenticator and requests a token.
 * When the token is ready, it configures the WebView and loads the authorization URL with the
 * authenticator's headers. Success and failure events are passed on to loginCallback. The view
 * accessors look up child views on rootView each time they are read, so they work only after
 * onViewCreated.
 */
package jp.quavalor.appbox.membercard.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import jp.quavalor.appbox.membercard.R
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardUtils
import jp.quavalor.appbox.membercard.sdk.auth.AppboxMembercardWebViewAuthenticator
import jp.quavalor.appbox.membercard.sdk.net.AppboxLoginCallback
import jp.quavalor.appbox.membercard.sdk.view.AppboxMembercardLoginWebViewClient

/**
 * ログイン認証用フラグメント
 */
open class AppboxMembercardLoginFragment : Fragment() {

    /**
     * Assigned in onViewCreated; reading it or any view accessor before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView : View
    /**
     * Set in onViewCreated just before requestToken, and read by initWebView and startLoginFlow,
     * so those must run after it.
     */
    lateinit var authenticator : AppboxMembercardWebViewAuthenticator

    /** WebView */
    val webView: WebView get() = rootView.findViewById<WebView>(R.id.appbox_membercard_login)
    /** プログレスバー */
    val progressBar: ProgressBar get() = rootView.findViewById<ProgressBar>(R.id.appbox_membercard_login_progressbar)
    /** エラーレイアウト */
    val errorLayout: ViewGroup get() = rootView.findViewById<ViewGroup>(R.id.appbox_membercard_error_layout)
    /** リロードボタン */
    val reloadButton: Button get() = rootView.findViewById<Button>(R.id.appbox_membercard_reload_button)

    /** ログインコールバック */
    var loginCallback: AppboxLoginCallback? = null

    companion object {

        /**
         * インスタンス生成
         */
        @JvmStatic
        fun newInstance(): AppboxMembercardLoginFragment {
            // Returns a fragment without a callback; if loginCallback stays null, success and
            // failure are silently dropped.
            return AppboxMembercardLoginFragment()
        }

    }

    /**
     * WebViewの設定
     */
    open fun initWebView() {

        // JavaScript and DOM storage come from boolean resources, so they can be switched per
        // build or configuration.
        val webSettings = webView.settings

        // javascript
        webSettings.javaScriptEnabled = resources
            .getBoolean(R.bool.appbox_membercard_web_view_enable_javascript)

        // DOMストレージ
        webSettings.domStorageEnabled = resources
            .getBoolean(R.bool.appbox_membercard_web_view_enable_dom_storage)

        // WebViewClient設定
        webView.webViewClient = AppboxLoginWebViewClient(
            requireContext(),
            progressBar,
            authenticator
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.appbox_membercard_login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rootView = view

        // The anonymous subclass turns authenticator events into loginCallback calls or the start
        // of the login flow.
        authenticator = object : AppboxMembercardWebViewAuthenticator(requireContext()) {
            override fun onLoginSuccess() {
                loginCallback?.onSuccess()
            }

            override fun onLoginFailed() {
                loginCallback?.onFailed()
            }

            override fun onTokenInitialized() {
                // The token can arrive after the fragment is detached; the isAdded check stops
                // startLoginFlow from calling requireContext without a context.
                if (isAdded && view != null) startLoginFlow()
            }

            // A failed token request is reported as an ordinary login failure, so the callback
            // cannot tell the two apart.
            override fun onTokenRequestFailed() {
                loginCallback?.onFailed()
            }
        }
        authenticator.requestToken()
    }

    /**
     * ログインフロー開始
     */
    open fun startLoginFlow() {
        // Settings and the client must be in place before loadUrl so that the first page uses
        // them.
        initWebView()

        webView.loadUrl(
            AppboxMembercardUtils.getWebAuthorizationUrl(requireContext()),
            authenticator.createHttpHeader()
        )
    }

    /**
     * ログイン用のWebViewのクライアント。
     * ページ読み込み中はプログレスバーを表示する。
     */
    open class AppboxLoginWebViewClient(
        context: Context,
        val progressBar: ProgressBar,
        val authenticator: AppboxMembercardWebViewAuthenticator
    ) : AppboxMembercardLoginWebViewClient(context, authenticator) {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Shown at each page start and hidden in onPageFinished, so redirects make the bar
            // flicker rather than stay up.
            progressBar.visibility = View.VISIBLE
        }
    }
}
