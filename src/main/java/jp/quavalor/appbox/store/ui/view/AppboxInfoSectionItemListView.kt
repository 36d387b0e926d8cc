package jp.quavalor.appbox.store.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.store.views.InfoSectionItemView
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetail

/**
 * 店舗詳細の店舗情報の一覧.
 */
open class AppboxInfoSectionItemListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /*** 店舗詳細をセット */
    open fun setInfoSectionItemList(storeDetail: AppboxStoreDetail) {
        for (item in storeDetail.storeItems) {
            val infoSectionItem = InfoSectionItemView(context)
            infoSectionItem.setSectionItem(item)
            infoSectionItem.setTrackingParameters(storeDetail.storeId, item.storeItemLabelId)
            addView(infoSectionItem)
        }
    }
}
