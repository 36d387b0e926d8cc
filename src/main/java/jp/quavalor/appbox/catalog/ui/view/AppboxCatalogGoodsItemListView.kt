/*
 * Renders every goods item of a detail response as one inflated item row stacked in this layout.
 * Each row gets the item's label, value and type for display, plus the response's goods id and the
 * item's label id for tap tracking.
 */
package jp.quavalor.appbox.catalog.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsDetailResponse

open class AppboxCatalogGoodsItemListView : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    open fun applyGoodsItemList(response: AppboxCatalogGoodsDetailResponse) {
        // Rows are only appended and never cleared, so calling this again adds a second set of
        // rows below the first.
        response.goodsItems.forEach { item ->
            LayoutInflater.from(context)
                .inflate(R.layout.appbox_catalog_goods_item_view, this, false).apply {
                (this as AppboxCatalogGoodsItemView).apply {
                    setSectionItem(AppboxCatalogGoodsItemView.Entity(item.label, item.value, item.type))
                    setTrackingParam(goodsId = response.goodsId, itemLabelId = item.itemLabelId)
                    this@AppboxCatalogGoodsItemListView.addView(this)
                }
            }
        }
    }
}
