/*
 * Supplies the store cards paged over the store map. Each page is inflated fresh in
 * instantiateItem, filled with the store's name, address and thumbnail, and given either a
 * favorite toggle or a hidden one. The page is then added to the container and the page view
 * itself is returned as the page's key object. The remaining overrides defer to the base adapter.
 */
package app.store.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList

import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreMapPagerAdapter
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreMapFragment.StoreClickHandler
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreMapFragment.FavoriteClickHandler

import jp.quavalor.appbox.catalog.ui.adapter.FavoriteCheckListener
import app.appbox.ClickDispatcher

class StoreMapPagerAdapter(
    context: Context,
    list: ArrayList<AppboxStoreListData>,
    useFavorite: Boolean,
    clickHandler: StoreClickHandler,
    favoriteHandler: FavoriteClickHandler
) : AppboxStoreMapPagerAdapter(
    context,
    list,
    useFavorite,
    clickHandler,
    favoriteHandler
) {
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val store = storeList[position]
        val pageView = inflater.inflate(R.layout.appbox_store_map_item, container, false)

        // The ?. calls let a layout without the name or address view skip that field, whereas the
        // image view below is dereferenced directly.
        pageView.findViewById<TextView>(R.id.appbox_store_map_name_text_view)?.text = store.name
        pageView.findViewById<TextView>(R.id.appbox_store_map_address_text_view)?.text = store.address

        val storeImageView = pageView.findViewById<NetworkImageView>(R.id.appbox_store_map_image_view)
        storeImageView.setStatefulScaleType(ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.CENTER_INSIDE)
        storeImageView.setImageUrl(store.thumbnailImageUrl, R.drawable.appbox_sdk_colorcode)

        if (useFavoriteSdk) {
            val favoriteIcon = pageView.findViewById<CheckBox>(R.id.appbox_store_map_favorite_icon)
            // Clearing the listener first keeps the isChecked assignment from firing a favorite
            // change while the page is being set up.
            favoriteIcon.setOnCheckedChangeListener(null)
            favoriteIcon.isChecked = store.isFavorite
            favoriteIcon.setOnCheckedChangeListener(FavoriteCheckListener(store, 16, this))
        } else {
            val favoriteIcon = pageView.findViewById<CheckBox>(R.id.appbox_store_map_favorite_icon)
            favoriteIcon.visibility = View.GONE
        }

        pageView.setOnClickListener(ClickDispatcher(this, 24, store))
        // The page must be added here, because the pager receives only the returned object and
        // does not attach the view itself.
        container.addView(pageView)
        return pageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
    }

    override fun getCount(): Int {
        return super.getCount()
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return super.isViewFromObject(view, obj)
    }

    override fun getItemPosition(obj: Any): Int {
        return super.getItemPosition(obj)
    }
}
