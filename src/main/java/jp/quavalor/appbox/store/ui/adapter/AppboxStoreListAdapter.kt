/*
 * Shows a list of stores as RecyclerView rows, each with an image, a name, an address and an
 * optional favorite checkbox. Row taps and checkbox toggles go to the two callbacks the caller
 * supplies. The list passed in is the adapter's own backing list. addAll, clear and
 * updateFavoriteStatus change it in place and then notify the RecyclerView, so the caller's
 * reference sees the same contents. Favorite state is kept on each item and is written both by the
 * checkbox listener and by updateFavoriteStatus.
 */
package jp.quavalor.appbox.store.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData

open class AppboxStoreListAdapter(
    context: Context,
    open val storeList: ArrayList<AppboxStoreListData>,
    open val useFavoriteSdk: Boolean,
    val onClick: ((AppboxStoreListData) -> Unit),
    val onClickFavorite: ((AppboxStoreListData, Boolean) -> Unit)
) : RecyclerView.Adapter<AppboxStoreListAdapter.ViewHolder>(){

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount() = storeList.size

    @SuppressLint("NotifyDataSetChanged")
    fun addAll(stores: List<AppboxStoreListData>) {
        storeList.addAll(stores)
        // This redraws every row instead of signalling a range insert, and the lint suppression
        // above hides the warning about that.
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        storeList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The attachToRoot argument is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.appbox_store_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = storeList[position]
        // 店舗画像
        holder.storeImageView.setStatefulScaleType(
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
        )
        holder.storeImageView.setImageUrl(
            item.thumbnailImageUrl,
            R.drawable.ic_noimage
        )
        // 店舗名
        holder.nameTextView.text = item.name
        // 店舗住所
        holder.addressTextView.text = item.address
        // お気に入り
        if (useFavoriteSdk) {
            holder.favoriteIcon.apply {
                // Holders are recycled, so the previous item's listener must be removed before
                // isChecked is set. Otherwise it would fire for the old item and call
                // onClickFavorite with a state the user never chose.
                setOnCheckedChangeListener(null)
                this.isChecked = item.isFavorite
                setOnCheckedChangeListener { _, isChecked ->
                    item.isFavorite = isChecked
                    onClickFavorite(item, isChecked)
                }
            }
        } else {
            // This branch only sets GONE and never sets VISIBLE again.
            holder.favoriteIcon.visibility = View.GONE
        }
        // 画面遷移処理
        holder.itemView.setOnClickListener { view ->
            EventAction.setLambdaAction(arrayOf(this, item, view))
            // The tracking call just above records the adapter, the item and the tapped view
            // before the caller's handler runs.
            onClick(item)
        }
    }

    fun updateFavoriteStatus(targetId: Int, isFavorite: Boolean) {
        // The scan does not stop at the first match, so every entry with targetId is updated and
        // redrawn. If no entry matches, nothing changes.
        storeList.forEachIndexed { index, data ->
            if (data.id == targetId) {
                data.isFavorite = isFavorite
                // The rebind removes the listener before setting isChecked, so this change made in
                // code does not call onClickFavorite again.
                notifyItemChanged(index)
            }
        }
    }

    /**
     * The four child views are looked up once per inflated row, so binding does not search the
     * view hierarchy each time.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val storeImageView: NetworkImageView = itemView.findViewById(R.id.appbox_store_list_image_view)
        val nameTextView: TextView = itemView.findViewById(R.id.appbox_store_list_name_text_view)
        val addressTextView: TextView = itemView.findViewById(R.id.appbox_store_list_address_text_view)
        val favoriteIcon: CheckBox = itemView.findViewById(R.id.appbox_store_list_favorite_icon)
    }
}
