/*
 * Binds a mutable list of content items to RecyclerView rows inflated from a layout the caller
 * chooses. A row click reports the item id through onClick. When favorites are enabled, a checkbox
 * change is written into the item and reported through onClickFavorite. updateFavoriteStatus lets
 * callers push a change back in, which rebinds the affected rows.
 */
package jp.quavalor.appbox.content.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import jp.quavalor.appbox.content.R
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

open class AppboxContentListAdapter(
    context: Context,
    val contentList: ArrayList<AppboxContentListItem>,
    val layoutRes: Int,
    val useFavoriteSdk: Boolean,
    val onClick: (contentId: Int) -> Unit,
    val onClickFavorite: (AppboxContentListItem, isFavorite: Boolean) -> Unit,
) : RecyclerView.Adapter<AppboxContentListAdapter.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Any layout passed as layoutRes must contain views with all five of these ids, because
        // each lookup runs when a holder is created.
        val titleTextView: TextView = itemView.findViewById(R.id.content_list_item_title_textview)
        val bodyTextView: TextView = itemView.findViewById(R.id.content_list_item_body_textview)
        val imageView: NetworkImageView = itemView.findViewById(R.id.content_list_item_content_imageview)
        val newIcon: ImageView = itemView.findViewById(R.id.appbox_content_list_item_new_icon)
        val favoriteIcon : CheckBox = itemView.findViewById(R.id.appbox_content_list_favorite_icon)
    }

    override fun getItemCount(): Int = contentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(layoutRes, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = contentList[position]
        holder.titleTextView.text = item.title
        holder.bodyTextView.text = item.headline
        holder.newIcon.isVisible = item.isNewLabelDisplayed
        with(holder.imageView) {
            setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
            setImageUrl(item.thumbnailImageUrl, R.drawable.ic_noimage)
        }
        holder.itemView.setOnClickListener {
            // The adapter, the item and the clicked view are handed to the tracking action before
            // the caller's callback runs.
            EventAction.setLambdaAction(arrayOf(this, item, it))
            onClick(item.id)
        }
        with(holder.favoriteIcon) {
            if (useFavoriteSdk) {
                // Holders are recycled, so the previous listener is removed first. Otherwise
                // setting isChecked for the new item would fire it, write the state into the
                // earlier item and report it.
                setOnCheckedChangeListener(null)
                isChecked = item.isFavorite
                setOnCheckedChangeListener { _, isChecked ->
                    item.isFavorite = isChecked
                    onClickFavorite(item, isChecked)
                }
            } else {
                isVisible = false
            }
        }
    }

    open fun updateFavoriteStatus(id: Int, isFavorite: Boolean) {
        // Every item with a matching id is updated and its row rebound; with no match nothing
        // changes. The rebind sets the checkbox while the listener is detached, so onClickFavorite
        // is not called again.
        contentList.forEachIndexed { index, item ->
            if (item.id == id) {
                item.isFavorite = isFavorite
                notifyItemChanged(index)
            }
        }
    }
}
