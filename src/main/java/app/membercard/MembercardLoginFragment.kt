/*
 * Hosts the member card login as a WebView page. startLoginFlow first configures the WebView and
 * then loads the SDK's authorization URL, sending the HTTP headers built by the authenticator.
 * JavaScript and DOM storage are switched on or off by boolean resources rather than in code.
 * LoginWebViewClient is the hook for page start and finish handling and passes both events on to
 * the SDK client.
 */
package app.membercard

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import jp.co.ma_go.R
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardUtils
import jp.quavalor.appbox.membercard.sdk.auth.AppboxMembercardWebViewAuthenticator
import jp.quavalor.appbox.membercard.sdk.view.AppboxMembercardLoginWebViewClient
import jp.quavalor.appbox.membercard.ui.fragment.AppboxMembercardLoginFragment

class MembercardLoginFragment : AppboxMembercardLoginFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.appbox_membercard_login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }


    /**
     * initWebView has to run before loadUrl, so that the settings and the client already apply to
     * the first page load.
     */
    override fun startLoginFlow() {
        // Handle view setup
        initWebView()
        // Load WebView URL
        webView.loadUrl(AppboxMembercardUtils.getWebAuthorizationUrl(requireContext()), authenticator.createHttpHeader())
    }

    override fun initWebView() {
        // R.bool のオーバーライドで有効・無効のどちらでも対応可能
        webView.settings.javaScriptEnabled =
            resources.getBoolean(R.bool.appbox_membercard_web_view_enable_javascript)

        // R.bool のオーバーライドで有効・無効のどちらでも対応可能
        webView.settings.domStorageEnabled =
            resources.getBoolean(R.bool.appbox_membercard_web_view_enable_dom_storage)

        // Set web view client
        // オーバーライドする様な場合はこのクラスでも対応する
        webView.webViewClient = LoginWebViewClient(
            requireContext(),
            progressBar,
            authenticator
        )
    }

    /**
     * Login Web View Client
     *
     * You can add a additional implementation
     * - Implement on [.onPageStarted] or [.onPageFinished]
     */
    class LoginWebViewClient(
        context: Context,
        progressBar: ProgressBar,
        authenticator: AppboxMembercardWebViewAuthenticator
    ) : AppboxMembercardLoginWebViewClient(context, authenticator) {
        /**
         * WebView load url 前の処理
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Keeping the super call preserves the SDK client's handling; added logic should go
            // around it, not replace it.
            super.onPageStarted(view, url, favicon)
        }

        /**
         * WebView load url 後の処理
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            // Same rule as onPageStarted: any extra work belongs before or after the super call.
            super.onPageFinished(view, url)
        }
    }
}
