/*
 * Opens a screen that only inflates its search layout. createIntent attaches no extras and
 * onCreate reads none.
 */
package jp.quavalor.appbox.store.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.store.R

open class AppboxStoreSearchActivity : AppboxBaseActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, AppboxStoreSearchActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_store_search_activity)
    }
}
