/*
 * Opens the store map screen. The class extends AbstractAppboxLocationActivity and only sets its
 * own layout. createIntent attaches no extras.
 */
package jp.quavalor.appbox.store.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.quavalor.appbox.store.R

/**
 * 店舗マップを表示するActivity。
 *
 */
open class AppboxStoreMapActivity : AbstractAppboxLocationActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, AppboxStoreMapActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_store_map_activity)
    }
}
