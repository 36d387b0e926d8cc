package jp.quavalor.ibox.sample.ui.appbox.store

import android.os.Bundle

import androidx.fragment.app.commit

import jp.co.ma_go.R
import jp.quavalor.appbox.store.ui.AppboxStoreDetailActivity

import app.storeui.StoreDetailFragment

class CustomAppboxStoreDetailActivity : AppboxStoreDetailActivity() {

    override fun showStoreDetail(storeId: Int) {
        with(StoreDetailFragment()) {
            arguments = Bundle().apply {
                putInt("KEY_STORE_ID", storeId)
            }
            supportFragmentManager.commit {
                replace(R.id.appbox_store_detail_activity_main_fragment, this@with)
            }
        }
    }
}
