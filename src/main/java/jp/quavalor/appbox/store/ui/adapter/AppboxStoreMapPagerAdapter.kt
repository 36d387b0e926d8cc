/*
 * Builds ViewPager pages for stores on the map, each showing a name, an address, an image and an
 * optional favorite checkbox, and sends taps to the caller's callbacks. Each page is inflated
 * fresh in instantiateItem and removed in destroyItem, so no views are reused. Because
 * getItemPosition returns POSITION_NONE, every notifyDataSetChanged rebuilds all live pages from
 * storeList. This is how addAll, clear and updateFavoriteStatus refresh what is shown.
 */
package jp.quavalor.appbox.store.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import jp.quavalor.appbox.core.sdk.view.NetworkImageView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData

open class AppboxStoreMapPagerAdapter(
    context: Context,
    open val storeList: ArrayList<AppboxStoreListData>,
    open val useFavoriteSdk: Boolean,
    val onClickStore: ((AppboxStoreListData) -> Unit),
    val onClickFavorite: ((AppboxStoreListData, Boolean) -> Unit)
) : PagerAdapter() {

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getCount() = storeList.size

    /**
     * instantiateItem returns the page view itself as the key object, so comparing the two is
     * enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = storeList[position]
        val view = inflater.inflate(R.layout.appbox_store_map_item, container, false)
        view.findViewById<TextView>(R.id.appbox_store_map_name_text_view)?.let {
            // 店舗名
            it.text = item.name
        }
        view.findViewById<TextView>(R.id.appbox_store_map_address_text_view)?.let {
            // 店舗住所
            it.text = item.address
        }
        // Unlike the text views, this lookup has no null check, so the layout must contain this
        // image view.
        view.findViewById<NetworkImageView>(R.id.appbox_store_map_image_view).let {
            // 店舗画像
            it.setStatefulScaleType(
                ImageView.ScaleType.CENTER_CROP,
                ImageView.ScaleType.CENTER_INSIDE
            )
            it.setImageUrl(
                item.thumbnailImageUrl,
                R.drawable.ic_noimage
            )
        }
        if (useFavoriteSdk) {
            view.findViewById<CheckBox>(R.id.appbox_store_map_favorite_icon).let {
                // お気に入り
                it.setOnCheckedChangeListener(null)
                // isChecked is set while no listener is attached, so restoring the saved state
                // does not report a toggle to onClickFavorite.
                it.isChecked = item.isFavorite
                it.setOnCheckedChangeListener { _, isChecked ->
                    item.isFavorite = isChecked
                    onClickFavorite(item, isChecked)
                }
            }
        } else {
            view.findViewById<CheckBox>(R.id.appbox_store_map_favorite_icon).visibility = View.GONE
        }
        // 画面遷移処理
        view.setOnClickListener { clickedView ->
            EventAction.setLambdaAction(arrayOf(this, item, clickedView))
            onClickStore(item)
        }
        // PagerAdapter requires instantiateItem to add the page to the container, and destroyItem
        // removes it again.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getItemPosition(obj: Any): Int {
        // Reporting every page as stale makes the pager destroy and recreate all pages after
        // notifyDataSetChanged, even pages whose data did not change.
        return POSITION_NONE
    }

    fun addAll(list: ArrayList<AppboxStoreListData>) {
        storeList.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() {
        storeList.clear()
        notifyDataSetChanged()
    }

    fun updateFavoriteStatus(targetId: Int, isFavorite: Boolean) {
        // Each matching id triggers its own full notifyDataSetChanged. For example, two entries
        // sharing targetId rebuild the pages twice.
        storeList.forEachIndexed { _, data ->
            if (data.id == targetId) {
                data.isFavorite = isFavorite
                notifyDataSetChanged()
            }
        }
    }
}
