/*
 * Fills the store detail info list with one InfoSectionItemView per store item, in storeItems
 * order, tagging each row with the store id and the item's label id for tracking.
 */
package jp.quavalor.ibox.sample.ui.appbox.store.view

import android.content.Context
import android.util.AttributeSet
import app.store.views.InfoSectionItemView
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetail
import jp.quavalor.appbox.store.ui.view.AppboxInfoSectionItemListView

class CustomAppboxInfoSectionItemListView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : AppboxInfoSectionItemListView(context, attributeSet, 0) {

    /*** 店舗詳細をセット */
    override fun setInfoSectionItemList(storeDetail: AppboxStoreDetail) {
        // InfoSectionItemListViewレイアウト構築
        for (item in storeDetail.storeItems) {
            val infoSectionItem = InfoSectionItemView(context)
            infoSectionItem.setSectionItem(item)
            infoSectionItem.setTrackingParameters(storeDetail.storeId, item.storeItemLabelId)
            // Rows are appended without clearing earlier children, so a second call adds another
            // full set; an empty storeItems adds nothing.
            addView(infoSectionItem)
        }
    }
}
