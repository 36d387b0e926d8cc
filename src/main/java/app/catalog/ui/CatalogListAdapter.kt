/*
 * Binds catalog goods to list rows, showing each item's title, description and thumbnail, with the
 * noimage drawable as fallback. A tap on a row goes to the goods handler. When favorites are
 * enabled, the row's checkbox mirrors and reports the item's favorite flag. The list, the
 * favorites flag and the view holder come from the base adapter, and addAll, clear,
 * onCreateViewHolder and updateFavoriteStatus pass straight to it.
 */
package app.catalog.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogListAdapter

class CatalogListAdapter(context: Context, list: ArrayList<AppboxCatalogGoods>, columnSize: Int, useFavoriteSdk: Boolean, private val goodsClickHandler: (AppboxCatalogGoods) -> Unit,
                         private val favoriteClickHandler: (AppboxCatalogGoods, Boolean) -> Unit) : AppboxCatalogListAdapter(context, list, columnSize, useFavoriteSdk, goodsClickHandler, favoriteClickHandler) {

    override fun addAll(items: List<AppboxCatalogGoods>) {
        super.addAll(items)
    }

    override fun clear() {
        super.clear()
    }

    override fun getItemCount(): Int {
        return catalogGoodsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val goods: AppboxCatalogGoods = catalogGoodsList[position]
        holder.titleTextView.setText(goods.title)
        holder.bodyTextView.setText(goods.description)
        holder.imageView.setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
        holder.imageView.setImageUrl(goods.thumbnailImageUrl, R.drawable.noimage)
        // The lambda captures this position's goods, so a recycled holder gets a new listener for
        // whichever item it now shows.
        holder.itemView.setOnClickListener { goodsClickHandler(goods) }
        if (useFavoriteSdk) {
            // The old listener is removed before isChecked is set, because setting the state of a
            // recycled checkbox would otherwise fire the previous item's listener and report a
            // change the user never made.
            holder.favoriteIcon.setOnCheckedChangeListener(null)
            holder.favoriteIcon.isChecked = goods.isFavorite
            holder.favoriteIcon.setOnCheckedChangeListener { _, isChecked ->
                goods.isFavorite = isChecked
                favoriteClickHandler(goods, isChecked)
            }
        } else {
            holder.favoriteIcon.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun updateFavoriteStatus(position: Int, isFavorite: Boolean) {
        super.updateFavoriteStatus(position, isFavorite)
    }

}
