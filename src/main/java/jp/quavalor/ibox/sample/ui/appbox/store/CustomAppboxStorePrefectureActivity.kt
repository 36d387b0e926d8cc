/*
 * Handles a chosen prefecture and optional city by starting the store list for a result with their
 * codes. isFromStoreSearch is set so that the list's search menu returns here with RESULT_OK
 * instead of opening another picker.
 */
package jp.quavalor.ibox.sample.ui.appbox.store

import android.os.Bundle

import jp.quavalor.appbox.store.sdk.PrefectureAdapterItem
import jp.quavalor.appbox.store.ui.AppboxStorePrefectureActivity

class CustomAppboxStorePrefectureActivity : AppboxStorePrefectureActivity() {

    companion object {
        const val INITIAL_PAGE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun startStoreList(prefecture: PrefectureAdapterItem, city: PrefectureAdapterItem?) {
        startForResult.launch(
            CustomAppboxStoreListActivity.StoreListIntentBuilder.createIntent(
            applicationContext,
            prefecture = prefecture.code,
            city = city?.code,
            isFromStoreSearch = true
            )
        )
    }
}
