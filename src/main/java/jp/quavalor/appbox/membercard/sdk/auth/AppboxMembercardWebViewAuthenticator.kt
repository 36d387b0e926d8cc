/*
 * Base class for showing member card login in a WebView: requestToken fetches an application
 * token, stores it and passes it to AppboxCoreUtil.setApplicationToken, then calls
 * onTokenInitialized through AppboxCoreUtil.runOnUiThread. After that, createHttpHeader returns
 * the OAuth header for loading the page.
 */
package jp.quavalor.appbox.membercard.sdk.auth

import android.content.Context
import android.text.TextUtils
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardClient
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardApplicationTokenResponse

/**
 * Appbox membercard web view authenticator
 */
abstract class AppboxMembercardWebViewAuthenticator(private val context: Context) {
    /**
     * OAuthに必要なアクセス・トークン
     *
     */
    private var token: String? = null

    /**
     * Create http header
     *
     * @return WebViewを表示する際に指定するHTTPヘッダー
     */
    fun createHttpHeader(): Map<String, String> {
        // Before a token arrives this returns an empty map, so a page loaded early gets no
        // authorization header.
        return if (token != null) {
            AppboxCoreUtil.createOAuthHttpHeader(context, token!!)
        } else emptyMap()
    }

    fun requestToken() {
        AppboxMembercardClient.getApplicationToken(
            context,
            object : AppboxAsyncCallback<AppboxMembercardApplicationTokenResponse> {
                override fun onComplete(response: AppboxMembercardApplicationTokenResponse) {
                    // An empty or null token leaves the field unchanged and triggers no callback.
                    if (!TextUtils.isEmpty(response.token)) {
                        token = response.token
                        AppboxCoreUtil.setApplicationToken(context, token)
                        AppboxCoreUtil.runOnUiThread { onTokenInitialized() }
                    }
                }

                // A request error reports onTokenRequestFailed; the stored token, if any, is kept.
                override fun onError(error: AppboxError) {
                    AppboxCoreUtil.runOnUiThread { onTokenRequestFailed() }
                }
            })
    }

    /**
     * Token initialized
     *
     */
    abstract fun onTokenInitialized()

    /**
     * Token request failed
     *
     */
    abstract fun onTokenRequestFailed()

    /**
     * ログイン成功時の処理
     *
     */
    abstract fun onLoginSuccess()

    /**
     * ログイン失敗時の処理
     *
     */
    abstract fun onLoginFailed()
}
