/*
 * Opens a screen that shows one store's detail. The store ID goes into the intent extra through
 * createIntent. onCreate sets the layout, reads the ID back and hands it to showStoreDetail, which
 * puts an AppboxStoreDetailFragment into the layout's container.
 */
package jp.quavalor.appbox.store.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreDetailFragment

/**
 * 店舗詳細を表示するActivity。
 *
 */
open class AppboxStoreDetailActivity : AppboxBaseActivity() {

    companion object {
        const val KEY_STORE_ID = "KEY_STORE_ID"

        @JvmStatic
        fun createIntent(
            context: Context,
            storeId: Int,
        ): Intent {
            return Intent(context, AppboxStoreDetailActivity::class.java)
                .putExtra(KEY_STORE_ID, storeId)
        }
    }

    open fun showStoreDetail(storeId: Int) {
        // Runs on every onCreate, including after recreation, so a new fragment replaces any
        // restored one in the container.
        supportFragmentManager.beginTransaction().replace(
            R.id.appbox_store_detail_activity_main_fragment,
            AppboxStoreDetailFragment.newInstance(storeId)
        ).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_store_detail_activity)

        // A missing extra gives 0, which is then passed on as the store ID.
        showStoreDetail(intent.getIntExtra(KEY_STORE_ID, 0))
    }
}
