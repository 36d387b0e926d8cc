/*
 * Binds catalog goods to rows built from a layout chosen by the caller, and that layout must
 * contain all four view IDs that ViewHolder looks up. A row click passes its goods to onClick.
 * Toggling the favorite checkbox writes isFavorite into the goods object itself and then reports
 * it through onClickFavorite. When useFavoriteSdk is false the checkbox is hidden instead. addAll
 * and clear change the caller-owned list and redraw everything, while updateFavoriteStatus pushes
 * favorite changes made elsewhere into matching rows.
 */
package jp.quavalor.appbox.catalog.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

open class AppboxCatalogListAdapter(
    context: Context,
    val catalogGoodsList: ArrayList<AppboxCatalogGoods>,
    @LayoutRes val layoutRes: Int,
    val useFavoriteSdk: Boolean,
    val onClick: (AppboxCatalogGoods) -> Unit,
    val onClickFavorite: (AppboxCatalogGoods, Boolean) -> Unit,
) : RecyclerView.Adapter<AppboxCatalogListAdapter.ViewHolder>() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * catalogGoodsList is the list passed to the constructor, so the caller's list grows too.
     */
    open fun addAll(items: List<AppboxCatalogGoods>) {
        catalogGoodsList.addAll(items)
        notifyDataSetChanged()
    }

    open fun clear() {
        catalogGoodsList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = catalogGoodsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val goods = catalogGoodsList[position]
        holder.titleTextView.text = goods.title
        holder.bodyTextView.text = goods.description

        holder.imageView.setStatefulScaleType(
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE,
        )
        holder.imageView.setImageUrl(goods.thumbnailImageUrl, R.drawable.ic_noimage)

        // The listener captures the goods object rather than the position, so it always reports
        // the item bound here.
        holder.itemView.setOnClickListener { view ->
            EventAction.setLambdaAction(arrayOf<Any?>(this, goods, view))
            onClick(goods)
        }

        with(holder.favoriteIcon) {
            if (useFavoriteSdk) {
                // Clearing the listener first stops a recycled holder's old listener from firing
                // on the isChecked change below and reporting a false toggle for the previously
                // bound goods.
                setOnCheckedChangeListener(null)
                isChecked = goods.isFavorite
                // Writing into goods keeps the model in step with the checkbox, so a later rebind
                // of this row shows the user's choice.
                setOnCheckedChangeListener { _, isChecked ->
                    goods.isFavorite = isChecked
                    onClickFavorite.invoke(goods, isChecked)
                }
            } else {
                // useFavoriteSdk cannot change after construction, so every row takes the same
                // branch and a hidden checkbox never needs to be made visible again.
                visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(layoutRes, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.appbox_catalog_list_item_title_textview)
        val bodyTextView: TextView = itemView.findViewById(R.id.appbox_catalog_list_item_body_textview)
        val imageView: NetworkImageView = itemView.findViewById(R.id.appbox_catalog_list_item_image_view)
        val favoriteIcon: CheckBox = itemView.findViewById(R.id.appbox_catalog_list_favorite_icon)
    }

    /**
     * 指定した商品IDのお気に入り状態を更新し、リストの表示と同期する.
     */
    open fun updateFavoriteStatus(goodsId: Int, isFavorite: Boolean) {
        // Every entry with a matching goodsId is updated, so duplicates are each refreshed; no
        // match changes nothing.
        catalogGoodsList.forEachIndexed { index, catalogGoods ->
            if (catalogGoods.goodsId == goodsId) {
                catalogGoods.isFavorite = isFavorite
                // The rebind sets isChecked while the listener is cleared, so this update does not
                // call onClickFavorite again.
                notifyItemChanged(index)
            }
        }
    }
}
