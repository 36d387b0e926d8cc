/*
 * Shows a login fragment and serves as its result callback. On success it starts the intent stored
 * by createIntent, if there is one, and closes. On failure it stays open and shows an error
 * dialog.
 */
package jp.quavalor.appbox.membercard.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.membercard.R
import jp.quavalor.appbox.membercard.sdk.net.AppboxLoginCallback
import jp.quavalor.appbox.membercard.ui.fragment.AppboxMembercardLoginFragment

open class AppboxMembercardLoginActivity : AppboxBaseActivity(), AppboxLoginCallback {
    companion object {
        /**
         * This extra holds the Intent to open after a successful login, and it may be null.
         */
        const val KEY_INTENT = "KEY_INTENT"

        /**
         * ビルドインテント
         *
         * @param context Context
         * @param intent  戻りIntent
         * @return Activityが起動できるIntentを構築
         */
        @JvmStatic
        fun createIntent(context: Context, intent: Intent?): Intent {
            return Intent(context, AppboxMembercardLoginActivity::class.java).apply {
                putExtra(KEY_INTENT, intent)
            }
        }
    }

    val destinationIntent: Intent? by lazy {
        // Null when no destination was passed, as happens with getLoginIntent in
        // AppboxMembercardUiNavigator.
        intent.getParcelableExtra(KEY_INTENT)
    }

    /**
     * ログイン用Fragment表示
     */
    open fun showLoginFragment() {
        // 再ログイン用WebViewFragment生成
        val loginFragment = AppboxMembercardLoginFragment.newInstance()
        // Through this reference the fragment reports login results to onSuccess and onFailed
        // below.
        loginFragment.loginCallback = this

        // ログイン用Fragmentを表示する
        supportFragmentManager.beginTransaction()
            .replace(R.id.appbox_membercard_login_fragment, loginFragment)
            .commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ログイン画面生成処理
        setContentView(R.layout.appbox_membercard_login_activity)
        // ログイン用Fragment表示
        showLoginFragment()
    }

    // ログイン成功
    override fun onSuccess() {
        destinationIntent?.let {
            startActivity(it)
        }
        // finish runs whether or not there is a destination, so the login screen closes in both
        // cases.
        finish()
    }

    // ログイン失敗
    override fun onFailed() {
        // ログインに再度失敗した場合は、エラーダイアログを表示する
        AppboxCoreUtil.runOnUiThread {
            // Passing a null listener to the OK button means it only dismisses the dialog.
            val dialog = AlertDialog.Builder(this).apply {
                setMessage(getString(R.string.appbox_membercard_login_failed))
                setPositiveButton(R.string.appbox_membercard_ok, null)
            }
            dialog.show()
        }
    }
}
