/*
 * Binds favorite entries into single-item rows: onCreateViewHolder inflates the row layout, and
 * onBindViewHolder fills the title, headline, thumbnail and favorite toggle from the item at the
 * bound position. Row clicks and toggle changes go to listener objects that receive the item and
 * this adapter. The list contents and favorite-state updates stay with the base adapter.
 */
package favorite.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import app.appbox.ClickDispatcher
import java.util.ArrayList
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.ui.adapter.FavoriteCheckListener
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem
import jp.quavalor.appbox.favorite.ui.adapter.AppboxFavoriteListAdapter
import jp.quavalor.appbox.favorite.ui.adapter.OnFavoriteClick
import jp.quavalor.appbox.favorite.ui.adapter.OnItemClick

class FavoriteAdapter(favoriteList: ArrayList<AppboxCommonListItem>, onItemClick: OnItemClick, onFavoriteClick: OnFavoriteClick): AppboxFavoriteListAdapter(favoriteList, onItemClick, onFavoriteClick) {

    /**
     * This is pure delegation to the base adapter, and the clear, getItemCount and
     * updateFavoriteStatus overrides below add no behaviour either.
     */
    override fun addAll(favorites: List<AppboxCommonListItem>) {
        super.addAll(favorites)
    }

    override fun clear() {
        super.clear()
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // favoriteList is the base class's list, so position must stay below getItemCount.
        val item = favoriteList[position]
        holder.titleTextView.text = item.title
        holder.bodyTextView.text = item.headline
        holder.itemView.setOnClickListener(ClickDispatcher(this, 19, item))
        holder.favoriteButton.apply {
            // The listener is detached first so that setting isChecked on a recycled row does not
            // notify the listener bound to the row's previous item.
            setOnCheckedChangeListener(null)
            isChecked = item.isFavorite
            setOnCheckedChangeListener(FavoriteCheckListener(item, 13, this@FavoriteAdapter))
        }
        // 画像表示
        holder.imageView.apply {
            setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
            setImageUrl(item.thumbnailImageUrl, R.drawable.image)
        }
    }

    //単項目型リストアイテムレイアウトを指定。
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        val view = inflater.inflate(R.layout.appbox_favorite_list_item_single, parent, false)
        return ViewHolder(view)
    }

    override fun updateFavoriteStatus(favoriteId: String, isFavorite: Boolean) {
        super.updateFavoriteStatus(favoriteId, isFavorite)
    }
}
