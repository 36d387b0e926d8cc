/*
 * Shows one goods label/value row through the shared info-section item view, which is given its
 * own layout, text view ids, type icons and web view intent. setTrackingParam must store the goods
 * id and item label id before a tap, or the item-tap event reports 0 for both.
 */
package jp.quavalor.appbox.catalog.ui.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.ui.AppboxCatalogWebViewActivity
import jp.quavalor.appbox.core.sdk.model.AppboxInfoSectionItem
import jp.quavalor.appbox.core.sdk.view.AppboxInfoSectionItemView
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCatalog

open class AppboxCatalogGoodsItemView : AppboxInfoSectionItemView {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    var goodsId = 0

    var itemLabelId = 0

    fun setTrackingParam(goodsId: Int, itemLabelId: Int) {
        this.goodsId = goodsId
        this.itemLabelId = itemLabelId
    }

    /**
     * super runs first, so the parent's tap handling happens before the catalog item-tap event is
     * sent with the stored ids.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        AppboxTrackEventCatalog.itemTap(context, goodsId, itemLabelId)
    }

    override fun layoutResource(): Int = R.layout.appbox_catalog_goods_item_layout
    override fun labelTextId(): Int = R.id.appbox_goods_item_label_text_view
    override fun valueTextId(): Int = R.id.appbox_goods_item_value_text_view
    /**
     * In-app and external URL types share the link icon. A null or unlisted type returns 0 instead
     * of a drawable id.
     */
    override fun valueTextIconResource(type: AppboxInfoSectionItem.Type?): Int {
        return when (type) {
            AppboxInfoSectionItem.Type.TEL -> R.drawable.ic_phone_mini
            AppboxInfoSectionItem.Type.MAIL -> R.drawable.ic_email_mini
            AppboxInfoSectionItem.Type.MAP -> R.drawable.ic_pin_mini
            AppboxInfoSectionItem.Type.URL_IN, AppboxInfoSectionItem.Type.URL_OUT -> R.drawable.ic_link_mini
            else -> 0
        }
    }

    /**
     * Web links opened from this row are sent to the catalog's web view activity, built from this
     * view's context and the given url.
     */
    override fun createWebViewIntent(url: String): Intent = AppboxCatalogWebViewActivity.createIntent(
        context = context,
        url = url
    )

    /**
     * Wraps a goods item's label, value and raw type string as an AppboxInfoSectionItem so the
     * parent view can render it.
     */
    class Entity(
        private val label: String,
        private val value: String,
        private val type: String,
    ) : AppboxInfoSectionItem() {
        override fun label(): String = label
        override fun type(): String = type
        override fun value(): String = value
    }
}
