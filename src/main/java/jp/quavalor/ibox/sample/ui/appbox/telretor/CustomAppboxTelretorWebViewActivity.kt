/*
 * Opens a telretor web page whose URL is passed as the KEY_URL extra. showWebView adds the app's
 * CustomWebViewFragment, built from that URL, to the base layout's container.
 */
package jp.quavalor.ibox.sample.ui.appbox.telretor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.telnefen.CustomWebViewFragment
import jp.co.ma_go.R
import jp.quavalor.appbox.telretor.ui.AppboxTelretorWebViewActivity

class CustomAppboxTelretorWebViewActivity: AppboxTelretorWebViewActivity() {

    companion object WebViewIntentLauncher {
        fun createIntent(context: Context?, url: String): Intent {
            return Intent(context, CustomAppboxTelretorWebViewActivity::class.java)
                .putExtra("KEY_URL", url)
        }
    }

    /**
     * オーバーライドして自身のカスタムFragmentを使うよう変更
     */
    override fun showWebView() {
        val ft = supportFragmentManager.beginTransaction()
        // getStringExtra returns null when the extra is absent, and that null goes straight to
        // newInstance. It is read from the intent each time showWebView runs.
        ft.add(R.id.appbox_telretor_web_view_fragment, CustomWebViewFragment
            .newInstance(intent.getStringExtra("KEY_URL")))
        ft.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
