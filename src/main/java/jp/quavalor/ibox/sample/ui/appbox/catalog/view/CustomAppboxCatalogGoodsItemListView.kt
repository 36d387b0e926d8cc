/*
 * Builds the rows for a goods detail by inflating one item view per goods item and appending them
 * to this list view. Each row gets its label, value and type plus tracking ids.
 */
package jp.quavalor.ibox.sample.ui.appbox.catalog.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse
import jp.quavalor.appbox.catalog.ui.view.AppboxCatalogGoodsItemListView

/**
 * defStyleAttr is accepted but ignored; 0 is always passed to the base view.
 */
class CustomAppboxCatalogGoodsItemListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : AppboxCatalogGoodsItemListView(context, attributeSet, 0) {

    /**
     * Rows are appended without clearing first. Calling this twice doubles the rows, and an empty
     * goodsItems list adds nothing.
     */
    override fun applyGoodsItemList(goodsItemResponse: AppboxCatalogGoodsDetailResponse) {
        // The root of appbox_catalog_goods_item_view must be a CustomAppboxCatalogGoodsItemView,
        // or the cast throws ClassCastException.
        goodsItemResponse.goodsItems.forEach { goodsItem ->
            val goodsItemView = LayoutInflater.from(context).inflate(
                R.layout.appbox_catalog_goods_item_view, this, false
            ) as CustomAppboxCatalogGoodsItemView
            goodsItemView.setSectionItem(
                CustomAppboxCatalogGoodsItemView.GoodsSectionItem(
                    label = goodsItem.label,
                    value = goodsItem.value,
                    type = goodsItem.type
                )
            )
            // Every row gets the same goodsId from the response and its own itemLabelId.
            goodsItemView.setTrackingParam(goodsItemResponse.goodsId, goodsItem.itemLabelId)
            addView(goodsItemView)
        }
    }

}
