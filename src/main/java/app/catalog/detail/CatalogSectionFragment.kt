/*
 * Customizes the SDK's catalog section screen by inflating its own layout and wiring that layout's
 * reload button to re-run the request. Every other override forwards to
 * AppboxCatalogSectionFragment unchanged, so loading, item clicks and favorite changes keep the
 * SDK's behavior.
 */
package app.catalog.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsListResponse
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogSectionFragment
import jp.quavalor.appbox.core.sdk.model.AppboxError

class CatalogSectionFragment : AppboxCatalogSectionFragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }


    /**
     * Re-runs the section request through triggerRequest, which here only forwards to the
     * superclass.
     */
    fun onRetryClick(view: View) {
        triggerRequest()
    }

    override fun checkFavoriteStatus() {
        super.checkFavoriteStatus()
    }

    /**
     * The button is found through rootView and assigned to a non-null Button, so the inflated
     * section layout must contain appbox_catalog_reload_button.
     */
    override fun initLayout() {
        // リトライボタンのクリックイベント
        val reloadButton: Button = rootView.findViewById(R.id.appbox_catalog_reload_button)
        reloadButton.setOnClickListener { onRetryClick(it) }
    }

    override fun onClickCatalog(item: AppboxCatalogGoods) {
        super.onClickCatalog(item)
    }

    override fun onComplete(response: AppboxCatalogGoodsListResponse) {
        super.onComplete(response)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching to the container, and the fragment framework
        // attaches the returned view.
        return inflater.inflate(R.layout.appbox_catalog_section_fragment, container, false)
    }

    override fun onError(e: AppboxError?) {
        super.onError(e)
    }

    override fun onFavoriteChanged(item: AppboxCatalogGoods, isFavorite: Boolean) {
        super.onFavoriteChanged(item, isFavorite)
    }

    override fun onLoadError(e: AppboxError?) {
        super.onLoadError(e)
    }

    override fun onLoadResponse(response: AppboxCatalogGoodsListResponse) {
        super.onLoadResponse(response)
    }

    override fun onReturnFromCatalogDetail() {
        super.onReturnFromCatalogDetail()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun triggerRequest() {
        super.triggerRequest()
    }
}
