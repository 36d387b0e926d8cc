/*
 * Grid section of catalog goods built on the shared section grid base, which asks this class for
 * the column count, item height, margin and one block view per goods. Each block shows an image,
 * title and description, optionally a favorite checkbox, and carries its goods as the view tag.
 * Taps go to onItemClick and user checkbox changes go to onFavoriteChangedEvent. useFavoriteSdk is
 * read only when blocks are created, so it must be set before the base builds them.
 */
package jp.quavalor.appbox.catalog.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.iterator
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.core.sdk.view.AbstractAppboxSectionGridLayout
import jp.quavalor.appbox.core.sdk.view.NetworkImageView

public open class AppboxCatalogSectionGridLayout(
    context: Context,
    attributeSet: AttributeSet?,
) : AbstractAppboxSectionGridLayout<AppboxCatalogGoods>(context, attributeSet) {

    var catalogColumnCount: Int = 2

    var useFavoriteSdk: Boolean = false

    var onItemClick: (AppboxCatalogGoods) -> Unit = {}

    override fun getColumnSize(): Int = catalogColumnCount

    override fun getItemHeight(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.appbox_catalog_section_item_height)
    }

    override fun getItemMargin(): Int {
        return context.resources.getDimensionPixelSize(R.dimen.appbox_catalog_grid_layout_margin)
    }

    var onFavoriteChangedEvent: (AppboxCatalogGoods, Boolean) -> Unit = { _, _ -> }

    // Suppresses the change callback while the check state is updated programmatically.
    var interceptFavoriteEvent = false

    /**
     * All checkbox listeners route through here, so setting interceptFavoriteEvent drops the event
     * before it reaches onFavoriteChangedEvent.
     */
    open fun onFavoriteChange(item: AppboxCatalogGoods, favorite: Boolean) {
        if (interceptFavoriteEvent) return
        onFavoriteChangedEvent(item, favorite)
    }

    override fun onClickElement(listItem: AppboxCatalogGoods) {
        onItemClick(listItem)
    }

    override fun createBlockLayout(listItem: AppboxCatalogGoods): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.appbox_catalog_list_item_parallel, this, false)
            .apply {
                findViewById<NetworkImageView>(R.id.appbox_catalog_list_item_image_view).apply {
                    setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
                    setImageUrl(listItem.thumbnailImageUrl, R.drawable.ic_noimage)
                }

                val titleTextView =
                    findViewById<TextView>(R.id.appbox_catalog_list_item_title_textview)
                titleTextView.text = listItem.title

                val bodyTextView =
                    findViewById<TextView>(R.id.appbox_catalog_list_item_body_textview)
                bodyTextView.text = listItem.description

                if (useFavoriteSdk) {
                    val favoriteIcon =
                        findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon)
                    // The initial check state is set before the listener is attached, so it fires
                    // no change event.
                    favoriteIcon.isChecked = listItem.isFavorite
                    // The listener captures this block's goods, so each callback reports the item
                    // that the block was built for.
                    favoriteIcon.setOnCheckedChangeListener { _, isMyFavorite: Boolean ->
                        onFavoriteChange(listItem, isMyFavorite)
                    }
                } else {
                    // Without the favorite feature the checkbox is hidden and gets no listener, so
                    // this block never reaches onFavoriteChange.
                    findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon).visibility = View.GONE
                }

                // getItemViewByGoodsId reads this tag to match blocks to goods ids.
                tag = listItem
            }
    }

    open fun updateFavoriteStatus(goodsId: Int, isFavorite: Boolean) {
        val itemView = getItemViewByGoodsId(goodsId)
        val favoriteIcon = itemView?.findViewById<CheckBox>(R.id.appbox_catalog_list_favorite_icon)
        // Nothing happens when no block has this goods id or the block has no checkbox.
        if (favoriteIcon != null) {
            // Setting isChecked fires the block's listener synchronously when the state changes.
            // The flag is set around the change so the listener stops in onFavoriteChange instead
            // of reporting it as a user change.
            interceptFavoriteEvent = true
            favoriteIcon.isChecked = isFavorite
            interceptFavoriteEvent = false
        }
    }

    open fun getItemViewByGoodsId(goodsId: Int): View? {
        var resultView: View? = null
        // The loop does not stop at the first match. If two blocks share a goods id the last one
        // is returned, and null is returned if none match.
        for (view in this) {
            // An untagged view yields null and never matches.
            val goodsInfo = view.tag as AppboxCatalogGoods?
            if (goodsInfo?.goodsId == goodsId) {
                resultView = view
            }
        }
        return resultView
    }
}
