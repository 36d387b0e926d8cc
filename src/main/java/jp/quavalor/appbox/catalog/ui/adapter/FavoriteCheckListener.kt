/*
 * Routes a checked-state change on a favorite toggle to one of many screens or adapters, chosen by
 * the integer kind given at construction. The listener keeps two untyped references, data and
 * listener, and the meaning of each depends on kind. In some kinds data is the item and listener
 * is the adapter or fragment; in others data is the fragment or layout and listener is the item.
 * Each branch casts both references to the types it expects, so a mismatch between kind and the
 * objects passed in throws ClassCastException when the toggle changes, not when the listener is
 * built.
 */
package jp.quavalor.appbox.catalog.ui.adapter

import android.widget.CompoundButton
import app.catalog.ui.CatalogListAdapter
import jp.quavalor.appbox.content.ui.adapter.AppboxContentListAdapter
import app.coupon.detail.CouponSectionSingleFragment
import favorite.adapter.FavoriteAdapter
import app.favorite.ui.FavoriteSectionFragment
import app.store.adapters.StoreListAdapter
import app.store.adapters.StoreMapPagerAdapter
import app.storeui.StoreDetailFragment
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogSectionSingleFragment
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.content.ui.view.AppboxContentSectionGridLayout
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.ui.adapter.AppboxCouponAdapter
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponSectionSingleFragment
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteSectionSingleFragment
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetail
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreDetailFragment
import jp.quavalor.ibox.sample.ui.appbox.catalog.view.CustomAppboxCatalogSectionGridLayout
import jp.quavalor.ibox.sample.ui.appbox.content.view.CustomAppboxContentSectionGridLayout
import jp.quavalor.ibox.sample.ui.appbox.coupon.view.CustomAppboxCouponSectionGridLayout

/**
 * お気に入りのチェックの変化をkindに応じた処理へ振り分けるListener
 * @param data 処理の対象となるオブジェクト
 * @param kind 処理の種類
 * @param listener 処理の対象となるもう一方のオブジェクト
 */
class FavoriteCheckListener(
    @JvmField val data: Any,
    @JvmField val kind: Int,
    @JvmField val listener: Any
) : CompoundButton.OnCheckedChangeListener {

    /**
     * Secondary constructor for catalog goods that takes the receiver first and the item second,
     * then swaps them into the primary order, so data holds the AppboxCatalogGoods and listener
     * holds the receiver; kind still picks the branch.
     */
    constructor(listener: Any, data: AppboxCatalogGoods, kind: Int) : this(data, kind, listener)

    /**
     * Branches 0, 3, 7, 9, 13, 15 and 16 first write isChecked into the item's favorite flag and
     * then notify the adapter, so the adapter already sees the updated item. The other branches
     * pass the item and state straight to a fragment or layout and leave the item unchanged. Any
     * kind outside 0 to 16, including negative values, falls to the else branch and is treated as
     * a store detail fragment.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                (data as AppboxCatalogGoods).isFavorite = isChecked
                (listener as AppboxCatalogListAdapter).onClickFavorite(data, isChecked)
            }
            // Unlike kind 0, the goods' isFavorite flag is not changed here; the fragment receives
            // the goods and the new state as they are.
            1 -> {
                (listener as AppboxCatalogSectionSingleFragment).onClickFavorite(data as AppboxCatalogGoods, isChecked)
            }
            2 -> {
                (data as AppboxContentSectionGridLayout).onFavoriteChange(listener as AppboxContentListItem, isChecked)
            }
            3 -> {
                (data as AppboxCoupon).myFavorite = isChecked
                (listener as AppboxCouponAdapter).mListener.onFavoriteCheckListener(data, isChecked)
            }
            4 -> {
                (data as AppboxCouponSectionSingleFragment).onClickFavorite(listener as AppboxCoupon, isChecked)
            }
            5 -> {
                (data as AppboxFavoriteSectionSingleFragment).onFavoriteClick(listener as AppboxCommonListItem, isChecked)
            }
            6 -> {
                (data as AppboxStoreDetailFragment).onClickFavoriteIcon(listener as AppboxStoreDetail, isChecked)
            }
            7 -> {
                val item = data as AppboxCatalogGoods
                val view = listener as CatalogListAdapter

                item.isFavorite = isChecked
                view.onClickFavorite(item, isChecked)
            }
            8 -> {
                val layout = listener as CustomAppboxCatalogSectionGridLayout

                layout.onFavoriteChange(data as AppboxCatalogGoods, isChecked)
            }
            9 -> {
                val item = data as AppboxContentListItem
                val view = listener as AppboxContentListAdapter

                item.isFavorite = isChecked
                view.onClickFavorite(item, isChecked)
            }
            10 -> {
                val layout = data as CustomAppboxContentSectionGridLayout
                layout.onFavoriteChange(listener as AppboxContentListItem, isChecked)
            }
            11 -> {
                val view = data as CouponSectionSingleFragment
                view.onClickFavorite(listener as AppboxCoupon, isChecked)
            }
            12 -> {
                val sectionView = data as CustomAppboxCouponSectionGridLayout
                sectionView.onFavoriteChange(listener as AppboxCoupon, isChecked)
            }
            13 -> {
                val item = data as AppboxCommonListItem
                val view = listener as FavoriteAdapter

                item.isFavorite = isChecked
                view.onFavoriteClick(item, isChecked)
            }
            14 -> {
                val view = data as FavoriteSectionFragment
                view.onFavoriteClick(listener as AppboxCommonListItem, isChecked)
            }
            15 -> {
                val item = data as AppboxStoreListData
                val view = listener as StoreListAdapter

                item.isFavorite = isChecked
                view.onClickFavorite(item, isChecked)
            }
            16 -> {
                val item = data as AppboxStoreListData
                val view = listener as StoreMapPagerAdapter

                item.isFavorite = isChecked
                view.onClickFavorite(item, isChecked)
            }
            else -> {
                val view = data as StoreDetailFragment
                view.onClickFavoriteIcon(listener as AppboxStoreDetail, isChecked)
            }
        }
    }
}
