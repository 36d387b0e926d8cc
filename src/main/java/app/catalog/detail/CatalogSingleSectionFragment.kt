/*
 * Customizes the SDK's single-section catalog screen by inflating its own layout. Before returning
 * that layout, onCreateView stores the inflater in the inherited inflater field. The remaining
 * overrides, including the item-view hooks createItemView, getItemViewByGoodsId and
 * updateFavoriteStatus, forward to AppboxCatalogSectionSingleFragment unchanged. Those hooks are
 * therefore where per-goods views and their favorite state can be customized.
 */
package app.catalog.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsListResponse
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogSectionSingleFragment
import jp.quavalor.appbox.core.sdk.model.AppboxError

class CatalogSingleSectionFragment : AppboxCatalogSectionSingleFragment() {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun checkFavoriteStatus() {
        super.checkFavoriteStatus()
    }

    /**
     * Builds the view for one goods entry. It is the hook for changing how a single item looks,
     * and the superclass builds it with the inflater stored in onCreateView.
     */
    override fun createItemView(catalogGoods: AppboxCatalogGoods): ViewGroup {
        return super.createItemView(catalogGoods)
    }

    /**
     * Looks up the view already built for the given goods id. The result is nullable, so callers
     * must handle the case where no view matches.
     */
    override fun getItemViewByGoodsId(goodsId: Int): View? {
        return super.getItemViewByGoodsId(goodsId)
    }

    override fun initLayout() {
        super.initLayout()
    }

    override fun onClickClickCatalogGoods(item: AppboxCatalogGoods) {
        super.onClickClickCatalogGoods(item)
    }

    override fun onClickFavorite(item: AppboxCatalogGoods, isFavorite: Boolean) {
        super.onClickFavorite(item, isFavorite)
    }

    override fun onComplete(response: AppboxCatalogGoodsListResponse) {
        super.onComplete(response)
    }

    /**
     * The inflater must be stored before anything calls createItemView, which is why the
     * assignment comes first in this method.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 商品アイテムのビュー生成に使うインフレーターを渡す
        this.inflater = inflater
        // The inflater is set on every onCreateView, before the view is returned, so item views built
        // afterwards use the inflater of the current view.
        return inflater.inflate(R.layout.appbox_catalog_section_single_fragment, container, false)
    }

    override fun onError(e: AppboxError?) {
        super.onError(e)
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

    /**
     * Updates the favorite state for one goods id, passing the id and flag through to the
     * superclass unchanged.
     */
    override fun updateFavoriteStatus(goodsId: Int, isFavorite: Boolean) {
        super.updateFavoriteStatus(goodsId, isFavorite)
    }

}
