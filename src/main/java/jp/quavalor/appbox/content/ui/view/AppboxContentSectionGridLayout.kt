/*
 * Fills a grid section with one inflated card per content item, and gives the base class the
 * column count, item height and margin it needs. Taps and favorite changes are passed on through
 * the onItemClick and onFavoriteChangedEvent lambdas. Each card is tagged with its item, which
 * lets updateFavoriteStatus find the card by content id. It then sets the checkbox while
 * interceptFavoriteEvent stops that change from being reported back as a user change.
 */
package jp.quavalor.appbox.content.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import jp.quavalor.appbox.content.R
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.core.sdk.view.AbstractAppboxSectionGridLayout
import jp.quavalor.appbox.core.sdk.view.NetworkImageView

/**
 * ブロック型セクション表示用GridLayout
 */
open class AppboxContentSectionGridLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : AbstractAppboxSectionGridLayout<AppboxContentListItem>(context, attrs) {
    // お気に入りを利用するか
    var useFavoriteSdk: Boolean = false

    // カラム数
    var contentColumnSize = 2

    // 要素をクリックした際のリスナ
    var onItemClick: (AppboxContentListItem) -> Unit = {}

    // お気に入り状態を更新した際のリスナ
    var onFavoriteChangedEvent: (AppboxContentListItem, Boolean) -> Unit = { _, _ -> }
    override fun getColumnSize(): Int = contentColumnSize

    /**
     * Dimension resources are looked up and turned into pixels on every call.
     */
    override fun getItemHeight(): Int = context.resources.getDimensionPixelSize(R.dimen.appbox_content_section_item_height)

    override fun getItemMargin(): Int = context.resources.getDimensionPixelSize(R.dimen.appbox_content_list_item_parallel_margin)

    override fun onClickElement(listItem: AppboxContentListItem) {
        onItemClick(listItem)
    }

    override fun createBlockLayout(listItem: AppboxContentListItem): View {
        val inflator = LayoutInflater.from(context)
        val itemView = inflator.inflate(R.layout.appbox_content_list_item_parallel, this, false)
        val titleTextView: TextView? = itemView.findViewById(R.id.content_list_item_title_textview)
        titleTextView?.text = listItem.title
        val bodyTextView: TextView? = itemView.findViewById(R.id.content_list_item_body_textview)
        bodyTextView?.text = listItem.headline
        val newIcon: ImageView? = itemView.findViewById(R.id.appbox_content_list_item_new_icon)
        newIcon?.visibility = if (listItem.isNewLabelDisplayed) View.VISIBLE else View.GONE

        val imageView: NetworkImageView = itemView.findViewById(R.id.content_list_item_content_imageview)
        imageView.setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
        imageView.setImageUrl(listItem.thumbnailImageUrl, R.drawable.ic_noimage)

        // useFavoriteSdk is read while each card is built, so changing it later does not affect
        // cards that already exist.
        if (useFavoriteSdk) {
            val favoriteIcon = itemView.findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon)
            // The checked state is set before the listener is attached, so the starting value does
            // not trigger onFavoriteChange.
            favoriteIcon.isChecked = listItem.isFavorite
            favoriteIcon.setOnCheckedChangeListener { _, isChecked ->
                onFavoriteChange(listItem, isChecked)
            }
        } else {
            itemView.findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon).visibility = View.GONE
        }
        // getItemViewByContentId relies on this tag to match a card to its content id.
        itemView.tag = listItem
        return itemView
    }

    /**
     * True only while updateFavoriteStatus changes a checkbox.
     */
    var interceptFavoriteEvent = false

    open fun onFavoriteChange(listItem: AppboxContentListItem, checked: Boolean) {
        // A checkbox change made from code is dropped here, so only user taps reach
        // onFavoriteChangedEvent.
        if (interceptFavoriteEvent) return
        onFavoriteChangedEvent(listItem, checked)
    }

    /**
     * Nothing happens when no card has this id or the card has no favorite checkbox.
     */
    open fun updateFavoriteStatus(id: Int, checked: Boolean) {
        getItemViewByContentId(id)?.let { targetView ->
            targetView.findViewById<CheckBox>(R.id.appbox_content_list_favorite_icon)?.let { favoriteCheckBox ->
                interceptFavoriteEvent = true
                // Setting isChecked calls the change listener right away, which is why the flag is
                // raised just before this line and lowered just after it.
                favoriteCheckBox.isChecked = checked
                interceptFavoriteEvent = false
            }
        }
    }

    open fun getItemViewByContentId(id: Int): View? {
        // Children without a tag are skipped, and any tag found is cast to AppboxContentListItem
        // as createBlockLayout sets it. If two cards share an id, the last one is returned.
        return children.lastOrNull {
            it.tag != null && (it.tag as AppboxContentListItem).id == id
        }
    }
}
