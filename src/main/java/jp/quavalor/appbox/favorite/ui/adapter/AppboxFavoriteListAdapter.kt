/*
 * Binds a caller-owned ArrayList of AppboxCommonListItem to RecyclerView rows showing title,
 * headline, thumbnail and a favorite checkbox. addAll, clear and updateFavoriteStatus change that
 * same list and then notify the RecyclerView. A row tap reports the item's objectId through
 * onItemClick. A checkbox toggle first writes isFavorite into the item and then passes the item
 * and its new state to onFavoriteClick. updateFavoriteStatus pushes an outside change back into
 * the rows without firing that callback.
 */
package jp.quavalor.appbox.favorite.ui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.favorite.R

/**
 * Receives the toggled item and the checkbox's new checked state.
 */
typealias OnFavoriteClick = (AppboxCommonListItem, Boolean) -> Unit
typealias OnItemClick = (objectId: String) -> Unit

open class AppboxFavoriteListAdapter(
    val favoriteList: ArrayList<AppboxCommonListItem>,
    val onItemClick: OnItemClick,
    val onFavoriteClick: OnFavoriteClick
) : RecyclerView.Adapter<AppboxFavoriteListAdapter.ViewHolder>() {

    /**
     * Looks up the row's child views once per inflated row so that each later bind can reuse them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.favorite_list_item_title_textview)
        val bodyTextView: TextView = itemView.findViewById(R.id.favorite_list_item_body_textview)
        val imageView: NetworkImageView = itemView.findViewById(R.id.favorite_list_item_favorite_imageview)
        val favoriteButton: CheckBox = itemView.findViewById(R.id.favorite_list_item_favorite_icon)
    }

    @SuppressLint("NotifyDataSetChanged")
    open fun addAll(favorites: List<AppboxCommonListItem>) {
        favoriteList.addAll(favorites)
        // Items are appended after the existing ones, and every row is refreshed.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    open fun clear() {
        favoriteList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = favoriteList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listeners set below close over this item, so a recycled holder gets fresh listeners
        // on each bind.
        val item = favoriteList[position]

        // タイトル
        holder.titleTextView.text = item.title

        // 本文
        holder.bodyTextView.text = item.headline

        // 選択処理
        holder.itemView.setOnClickListener {
            onItemClick.invoke(item.objectId)
        }

        // お気に入り処理
        holder.favoriteButton.run {
            // The old listener must be removed before isChecked is set: on a recycled row it still
            // points at the previous item, and setting isChecked would flip that item's isFavorite
            // and call onFavoriteClick without any tap.
            setOnCheckedChangeListener(null)
            isChecked = item.isFavorite
            setOnCheckedChangeListener { _, isChecked ->
                item.isFavorite = isChecked
                // The item is updated before the callback, so the list already holds the new state
                // when the callback runs.
                onFavoriteClick.invoke(item, isChecked)
            }
        }

        // 画像
        holder.imageView.run {
            setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
            setImageUrl(item.thumbnailImageUrl, R.drawable.ic_noimage)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.appbox_favorite_list_item_single, parent, false)
        return ViewHolder(view)
    }

    /**
     * リストのお気に入り状態更新
     *
     * @param favoriteId String
     * @param isFavorite Boolean
     */
    open fun updateFavoriteStatus(favoriteId: String, isFavorite: Boolean) {
        // Every item with a matching objectId is updated, so duplicates all change, and no match
        // leaves the list untouched. Only the matching rows are rebound, and because
        // onBindViewHolder detaches the checkbox listener before setting isChecked,
        // onFavoriteClick does not fire.
        favoriteList.forEachIndexed { index, item ->
            if (item.objectId == favoriteId) {
                item.isFavorite = isFavorite
                notifyItemChanged(index)
            }
        }
    }
}
