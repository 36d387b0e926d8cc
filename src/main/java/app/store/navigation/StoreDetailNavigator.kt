package app.store.navigation

import android.content.Context
import android.content.Intent

import jp.quavalor.appbox.store.ui.AppboxStoreUiNavigator
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreDetailActivity

/** Routes store-detail navigation taps into the custom Activity. */
class StoreDetailNavigator : AppboxStoreUiNavigator() {

    /**
     * Creates an Intent to launch the Store Detail screen.
     *
     * @param context Context to use for creating the Intent
     * @param storeId ID of the store to display
     * @return Intent to launch the Store Detail screen
     */
    override fun getStoreDetailIntent(context: Context, storeId: Int): Intent {
        // The store id travels under "KEY_STORE_ID". The receiving screen must read exactly this
        // key.
        return Intent(context, CustomAppboxStoreDetailActivity::class.java)
            .putExtra("KEY_STORE_ID", storeId)
    }
}
