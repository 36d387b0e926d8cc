/*
 * Shows catalog goods detail through a custom fragment instead of the base activity's own view.
 * When the base class delivers a goods detail response to showCatalogDetail, the response is put
 * into a fragment's arguments and that fragment replaces the detail container. The other overrides
 * only call through to the base class.
 */
package jp.quavalor.ibox.sample.ui.appbox.catalog

import android.os.Bundle
import app.catalog.detail.NormalCatalogFragment
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse
import jp.quavalor.appbox.catalog.ui.AppboxCatalogDetailNormalActivity
import jp.quavalor.appbox.core.sdk.model.AppboxError

class CustomAppboxCatalogDetailNormalActivity : AppboxCatalogDetailNormalActivity() {

    override fun showCatalogDetail(response: AppboxCatalogGoodsDetailResponse) {
        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.appbox_catalog_detail_normal_container,
                NormalCatalogFragment().apply {
                    arguments = Bundle().apply {
                        // The response travels as a Parcelable under this literal key, so whatever
                        // reads the fragment's arguments has to use the identical string.
                        putParcelable("KEY_CATALOG_GOODS", response)
                    }
                }
            )
            // commit() only schedules the replacement, so the fragment appears on a later
            // main-thread pass. It throws IllegalStateException if called after the activity has
            // saved its state.
            commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun triggerRequest() {
        super.triggerRequest()
    }

    override fun onComplete(response: AppboxCatalogGoodsDetailResponse) {
        super.onComplete(response)
    }

    override fun onError(appboxError: AppboxError?) {
        super.onError(appboxError)
    }

}
