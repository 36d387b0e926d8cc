/*
 * One row of a goods detail list that shows a label and value with a type icon. It plugs its own
 * layout, text view ids and icons into the SDK base item view. GoodsSectionItem adapts three plain
 * strings to the SDK's section item type so the list view can feed rows. A click is recorded
 * through EventAction before the base click handling runs. Any web view the base class opens goes
 * to CustomAppboxCatalogWebViewActivity.
 */
package jp.quavalor.ibox.sample.ui.appbox.catalog.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.ui.view.AppboxCatalogGoodsItemView
import jp.quavalor.appbox.core.sdk.model.AppboxInfoSectionItem
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.ibox.sample.ui.appbox.catalog.CustomAppboxCatalogWebViewActivity

class CustomAppboxCatalogGoodsItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int = 0
) : AppboxCatalogGoodsItemView(
    context, attributeSet, 0
) {

    /**
     * 商品詳細アイテム
     */
    class GoodsSectionItem(
        val label: String,
        val value: String,
        val type: String
    ) : AppboxInfoSectionItem() {
        /**
         * The three accessors return the constructor strings unchanged. Any parsing of type into a
         * Type value is left to the base class.
         */
        override fun label(): String = label
        override fun value(): String = value
        override fun type(): String = type
    }

    override fun onClick(v: View?) {
        // The listener method signature and the clicked view are recorded first, so the event is
        // logged even if the base handler starts another activity.
        EventAction.setAction(
            "android.view.View\$OnClickListener#onClick",
            arrayOf<Any?>(v)
        )
        super.onClick(v)
    }

    override fun layoutResource(): Int = R.layout.appbox_catalog_goods_item_layout

    override fun labelTextId(): Int = R.id.appbox_goods_item_label_text_view

    override fun valueTextId(): Int = R.id.appbox_goods_item_value_text_view

    /**
     * URL_IN and URL_OUT share the link icon. Null or any other type returns 0, Android's "no
     * resource" id.
     */
    override fun valueTextIconResource(type: AppboxInfoSectionItem.Type?): Int {
        return when (type) {
            AppboxInfoSectionItem.Type.TEL -> jp.quavalor.appbox.content.R.drawable.ic_phone_mini
            AppboxInfoSectionItem.Type.MAIL -> jp.quavalor.appbox.content.R.drawable.ic_email_mini
            AppboxInfoSectionItem.Type.MAP -> jp.quavalor.appbox.content.R.drawable.ic_pin_mini
            AppboxInfoSectionItem.Type.URL_IN -> jp.quavalor.appbox.content.R.drawable.ic_link_mini
            AppboxInfoSectionItem.Type.URL_OUT -> jp.quavalor.appbox.content.R.drawable.ic_link_mini
            else -> 0
        }
    }

    /**
     * The URL is passed as the "KEY_URL" extra on an explicit intent to
     * CustomAppboxCatalogWebViewActivity.
     */
    override fun createWebViewIntent(url: String): Intent = Intent(
        context, CustomAppboxCatalogWebViewActivity::class.java
    ).putExtra("KEY_URL", url)

}
