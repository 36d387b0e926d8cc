/*
 * Lets the user pick a prefecture and an optional city before showing the store list.
 * startStoreList opens AppboxStoreListActivity through a result launcher with the search flag set.
 * When that list reports RESULT_OK, this screen finishes too.
 */
package jp.quavalor.appbox.store.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.PrefectureAdapterItem

/**
 * 都道府県からの店舗選択画面。
 *
 */
open class AppboxStorePrefectureActivity : AppboxBaseActivity() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, AppboxStorePrefectureActivity::class.java)
        }
    }

    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed. That is before it starts, which registerForActivityResult requires.
     */
    val startForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                finish()
            }
        }

    /**
     * Only the codes are passed on. A null city, or a null code on either item, leaves that filter
     * out of the list.
     */
    open fun startStoreList(prefecture: PrefectureAdapterItem, city: PrefectureAdapterItem?) {
        startForResult.launch(
            AppboxStoreListActivity.createIntent(
                applicationContext,
                prefecture = prefecture.code,
                city = city?.code,
                isFromStoreSearch = true
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_store_prefecture_activity)
    }
}
