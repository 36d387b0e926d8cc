/*
 * Base class for logging a member in natively: a subclass calls requestToken, waits for
 * onTokenInitialized, then calls executeLogin with its header and body parameters. The token is
 * kept in a private field and also handed to AppboxCoreUtil.setApplicationToken. A successful
 * login clears cached barcode images before onLoginSuccess; a failed response or an error leads to
 * onLoginFailed. Every subclass callback is passed through AppboxCoreUtil.runOnUiThread.
 */
package jp.quavalor.appbox.membercard.sdk.auth

import android.content.Context
import android.text.TextUtils
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.membercard.sdk.AppboxMembercardClient
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardApplicationTokenResponse
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardAuthenticationResponse
import java.io.File

/**
 * ネイティブで認証をさせるために利用する Authenticator
 */
abstract class AppboxMembercardNativeAuthenticator(val context: Context) {
    /**
     * OAuthに必要なアクセス・トークン
     *
     */
    private var token: String? = null

    fun requestToken() {
        AppboxMembercardClient.getApplicationToken(
            context, object : AppboxAsyncCallback<AppboxMembercardApplicationTokenResponse> {
                override fun onComplete(response: AppboxMembercardApplicationTokenResponse) {
                    // An empty or null token is ignored: the field stays as it was and neither
                    // onTokenInitialized nor onTokenRequestFailed is called.
                    if (!TextUtils.isEmpty(response.token)) {
                        token = response.token
                        AppboxCoreUtil.setApplicationToken(context, token)
                        AppboxCoreUtil.runOnUiThread { onTokenInitialized() }
                    }
                }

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

    fun executeLogin(headerParameters: Map<String, String>?, bodyParameters: Map<String, String>) {
        // Before a token is stored, the call returns at once without contacting the server or
        // calling either login callback.
        if (token != null) {
            AppboxMembercardClient.authenticate(
                context,
                headerParameters,
                bodyParameters,
                token!!,
                object : AppboxAsyncCallback<AppboxMembercardAuthenticationResponse> {
                    override fun onComplete(response: AppboxMembercardAuthenticationResponse) {
                        // Only a response with isSuccess set counts; otherwise onLoginFailed is
                        // called, just as for a request error.
                        if (response.isSuccess) {
                            val context = context
                            // Directories are created if missing so the listing below has a folder
                            // to read on a first login.
                            val sdkDir = File(
                                context.filesDir, "membercard"
                            ).apply {
                                if (!exists()) {
                                    mkdir()
                                }
                            }
                            val largeImageDir = File(sdkDir, "barcode_images").apply {
                                if (!exists()) {
                                    mkdir()
                                }
                            }

                            // Clears the barcode_images directory, the same steps as
                            // AppboxMembercardUtils.deleteBarcodeCache, before success is
                            // reported.
                            for (file in largeImageDir.listFiles().orEmpty()) {
                                file.delete()
                            }
                            AppboxCoreUtil.runOnUiThread { onLoginSuccess() }
                        } else {
                            AppboxCoreUtil.runOnUiThread { onLoginFailed() }
                        }
                    }

                    override fun onError(error: AppboxError) {
                        AppboxCoreUtil.runOnUiThread { onLoginFailed() }
                    }
                })
        }
    }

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
