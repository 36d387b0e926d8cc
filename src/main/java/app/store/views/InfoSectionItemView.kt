package app.store.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.model.AppboxInfoSectionItem
import jp.quavalor.appbox.core.sdk.view.AppboxInfoSectionItemView
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStore
import jp.quavalor.ibox.sample.ui.appbox.store.CustomAppboxStoreWebViewActivity

/**
 * 店舗詳細の店舗情報1行分のView.
 */
class InfoSectionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppboxInfoSectionItemView(context, attrs, defStyleAttr) {

    var storeId = 0

    var storeItemLabelId = 0

    fun setTrackingParameters(storeId: Int, storeItemLabelId: Int) {
        this.storeId = storeId
        this.storeItemLabelId = storeItemLabelId
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        AppboxTrackEventStore.itemTap(context, storeId, storeItemLabelId)
    }

    override fun layoutResource(): Int = R.layout.appbox_store_info_section_item_layout
    override fun labelTextId(): Int = R.id.appbox_store_info_section_item_label_text_view
    override fun valueTextId(): Int = R.id.appbox_store_info_section_item_value_text_view

    override fun valueTextIconResource(type: AppboxInfoSectionItem.Type?): Int {
        return when (type) {
            AppboxInfoSectionItem.Type.TEL -> R.drawable.ic_phone_mini
            AppboxInfoSectionItem.Type.MAIL -> R.drawable.ic_email_mini
            AppboxInfoSectionItem.Type.MAP -> R.drawable.ic_pin_mini
            AppboxInfoSectionItem.Type.URL_IN, AppboxInfoSectionItem.Type.URL_OUT -> R.drawable.ic_link_mini
            else -> 0
        }
    }

    override fun createWebViewIntent(uri: String): Intent =
        CustomAppboxStoreWebViewActivity.WebViewIntentBuilder.createIntent(context, uri)
}
