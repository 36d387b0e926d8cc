/*
 * Opens the telretor screen with a screen code and shows the app's own TelretorFragment instead of
 * the base fragment. The fragment is built from the screenCode and inStoreMessage that the base
 * activity exposes.
 */
package jp.quavalor.ibox.sample.ui.appbox.telretor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.telnefen.TelretorFragment
import jp.co.ma_go.R
import jp.quavalor.appbox.telretor.ui.AppboxTelretorActivity

class CustomAppboxTelretorActivity: AppboxTelretorActivity() {

    /**
     * Because the companion is named, Java callers reach it as
     * CustomAppboxTelretorActivity.IntentLauncher.createIntent.
     */
    companion object IntentLauncher {
        fun createIntent(context: Context, screenCode: String?): Intent {
            // The cast on null selects the String overload of putExtra, so the in-store message
            // extra is present with a null value.
            return Intent(context, CustomAppboxTelretorActivity::class.java)
                .putExtra("KEY_SCREEN_CODE", screenCode)
                .putExtra("KEY_IN_STORE_MESSAGE", null as String?)
        }
    }

    /**
     * オーバーライドして自身のカスタムFragmentを使うよう変更
     */
    override fun showTelretor() {
        val ft = supportFragmentManager.beginTransaction()
        // add() rather than replace(), so calling showTelretor a second time would stack another
        // fragment in the same container.
        ft.add(R.id.appbox_telretor_main_fragment, TelretorFragment
            .newInstance(screenCode, inStoreMessage))
        ft.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
