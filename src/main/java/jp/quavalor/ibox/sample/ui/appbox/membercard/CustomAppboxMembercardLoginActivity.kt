package jp.quavalor.ibox.sample.ui.appbox.membercard

import app.membercard.MembercardLoginFragment
import jp.co.ma_go.R
import jp.quavalor.appbox.membercard.ui.AppboxMembercardLoginActivity

/**
 * 会員証ログイン画面。ログイン用Fragmentとして[MembercardLoginFragment]を表示する
 */
class CustomAppboxMembercardLoginActivity : AppboxMembercardLoginActivity() {

    override fun showLoginFragment() {
        val loginFragment = MembercardLoginFragment()
        // This activity receives the fragment's login result.
        loginFragment.loginCallback = this
        supportFragmentManager.beginTransaction()
            .replace(R.id.appbox_membercard_login_fragment, loginFragment)
            .commit()
    }
}
