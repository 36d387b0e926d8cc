/*
 * Displays stores in a RecyclerView using a custom row layout, binding each store's thumbnail,
 * name and address. When the favorite feature is on, each row's toggle shows and changes the
 * store's favorite state; otherwise the toggle is hidden. Row taps go through ClickDispatcher
 * together with the store.
 */
package app.store.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import java.util.ArrayList

import jp.co.ma_go.R
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreListAdapter

import jp.quavalor.appbox.catalog.ui.adapter.FavoriteCheckListener
import app.appbox.ClickDispatcher
import app.storeui.StoreListFragment.StoreListClickHandler
import app.storeui.StoreListFragment.StoreListFavoriteHandler

class StoreListAdapter(
    context: Context,
    list: ArrayList<AppboxStoreListData>,
    useFavorite: Boolean,
    clickHandler: StoreListClickHandler,
    favoriteHandler: StoreListFavoriteHandler
) : AppboxStoreListAdapter(
    context,
    list,
    useFavorite,
    clickHandler,
    favoriteHandler
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = inflater.inflate(R.layout.appbox_store_list_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val store = storeList[position]

        holder.storeImageView.setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
        holder.storeImageView.setImageUrl(store.thumbnailImageUrl, R.drawable.appbox_sdk_colorcode)
        holder.nameTextView.text = store.name
        holder.addressTextView.text = store.address

        if (useFavoriteSdk) {
            with(holder.favoriteIcon) {
                // The listener is removed before isChecked is set, so binding a recycled row does
                // not fire a favorite change for the wrong store.
                setOnCheckedChangeListener(null)
                isChecked = store.isFavorite
                setOnCheckedChangeListener(FavoriteCheckListener(store, 15, this@StoreListAdapter))
            }
        } else {
            holder.favoriteIcon.visibility = View.GONE
        }

        // The listener is replaced on every bind, so a recycled row always dispatches the store at
        // its current position.
        holder.itemView.setOnClickListener(ClickDispatcher(this, 23, store))

    }
}
