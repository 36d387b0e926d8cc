package app.appbox

import android.app.Dialog
import android.content.Intent
import android.view.View
import app.catalog.ui.CatalogListAdapter
import app.content.ContentListAdapter
import app.coupon.detail.CouponSectionSingleFragment
import app.favorite.ui.FavoriteSectionFragment
import app.membercard.MembercardMenuFragment
import app.message.MessageSectionFragment
import app.storeui.InstoreDialogFragment
import app.storeui.StoreDetailFragment
import app.store.adapters.StoreListAdapter
import app.store.adapters.StoreMapPagerAdapter
import com.google.android.material.snackbar.Snackbar
import favorite.adapter.FavoriteAdapter
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogListAdapter
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogSectionSingleFragment
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem
import jp.quavalor.appbox.core.sdk.view.AbstractAppboxSectionGridLayout
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.ui.adapter.AppboxCouponAdapter
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponDetailFragment
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponSectionSingleFragment
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteSectionSingleFragment
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutCarouselObject
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutStaticObject
import jp.quavalor.appbox.telretor.ui.adapter.AppboxTelretorCarouselAdapter
import jp.quavalor.appbox.telretor.ui.fragment.AppboxTelretorStaticBlockFragment
import jp.quavalor.appbox.marketing.sdk.data.AppboxMessage
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventInstore
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventMembercard
import jp.quavalor.appbox.marketing.sdk.ui.fragment.AppboxInfoSectionFragment
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardMenu
import jp.quavalor.appbox.membercard.ui.fragment.AppboxMembercardFragment
import jp.quavalor.appbox.membercard.ui.fragment.AppboxMembercardMenuFragment
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.sdk.AppboxInstoreUtil
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetail
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData
import jp.quavalor.appbox.store.sdk.model.AppboxStoreSearchItem
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreSearchAdapter
import jp.quavalor.appbox.store.ui.fragment.AppboxInstoreDialogFragment
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreDetailFragment
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStorePrefectureFragment

/**
 * Shared click listener: [opcode] selects the handler that receives [target] and [argument].
 */
class ClickDispatcher(
    val target: Any?,
    val opcode: Int,
    val argument: Any?
) : View.OnClickListener {
    /**
     * Each opcode casts target and argument to fixed types. A listener built with a mismatched
     * pair fails with ClassCastException only when it is clicked.
     */
    override fun onClick(view: View) {
        when (opcode) {
            0 -> {
                // The caller's listener runs first, and the snackbar call comes after it.
                val bar = target as Snackbar
                val listener = argument as View.OnClickListener
                listener.onClick(view)
                bar.b(1)
            }
            1 -> AppboxCatalogListAdapter.b(
                target as AppboxCatalogListAdapter,
                argument as AppboxCatalogGoods,
                view
            )

            2 -> AppboxCatalogSectionSingleFragment.g(
                target as AppboxCatalogSectionSingleFragment,
                argument as AppboxCatalogGoods,
                view
            )
            3 -> AbstractAppboxSectionGridLayout.a(
                target as AbstractAppboxSectionGridLayout,
                argument,
                view
            )
            4 -> AppboxCouponAdapter.a(
                target as AppboxCoupon,
                argument as AppboxCouponAdapter,
                view
            )
            5 -> AppboxCouponDetailFragment.g(
                target as AppboxCouponDetailFragment,
                argument as AppboxCoupon.Store,
                view
            )
            6 -> AppboxCouponSectionSingleFragment.c(
                target as AppboxCouponSectionSingleFragment,
                argument as AppboxCoupon,
                view
            )
            7 -> AppboxFavoriteSectionSingleFragment.e(
                target as AppboxFavoriteSectionSingleFragment,
                argument as AppboxCommonListItem,
                view
            )
            8 -> AppboxTelretorCarouselAdapter.a(
                target as AppboxTelretorCarouselAdapter,
                argument as AppboxPublishedLayoutCarouselObject,
                view
            )
            9 -> AppboxTelretorStaticBlockFragment.c(
                target as AppboxTelretorStaticBlockFragment,
                argument as AppboxPublishedLayoutStaticObject,
                view
            )
            10 -> AppboxInfoSectionFragment.b(
                target as AppboxInfoSectionFragment,
                argument as AppboxMessage,
                view
            )
            11 -> AppboxMembercardFragment.c(
                target as AppboxMembercardFragment,
                argument as Intent,
                view
            )
            12 -> AppboxMembercardMenuFragment.b(
                target as AppboxMembercardMenuFragment,
                argument as AppboxMembercardMenu,
                view
            )
            13 -> AppboxStoreSearchAdapter.a(
                target as AppboxStoreSearchAdapter,
                argument as AppboxStoreSearchItem,
                view
            )
            14 -> AppboxInstoreDialogFragment.b(
                target as AppboxInstoreDialogFragment,
                argument as Dialog,
                view
            )
            15 -> AppboxStoreDetailFragment.c(
                target as AppboxStoreDetailFragment,
                argument as AppboxStoreDetail,
                view
            )
            16 -> {
                val adapter: CatalogListAdapter = target as CatalogListAdapter
                val goods: AppboxCatalogGoods = argument as AppboxCatalogGoods
                // The target, argument and view are passed to EventAction before the handler runs.
                // Every branch from 16 onward keeps this order.
                EventAction.setLambdaAction(arrayOf<Any?>(adapter, goods, view))
                adapter.onClick.invoke(goods)
            }
            17 -> {
                val adapter: ContentListAdapter = target as ContentListAdapter
                val item: AppboxContentListItem = argument as AppboxContentListItem
                EventAction.setLambdaAction(arrayOf<Any?>(adapter, item, view))
                // Only the item's id is passed on, not the whole item.
                adapter.onClick.invoke(item.id)
            }
            18 -> {
                val fragment: CouponSectionSingleFragment = target as CouponSectionSingleFragment
                val coupon: AppboxCoupon = argument as AppboxCoupon
                val defaultIndex: Int = CouponSectionSingleFragment.DEFAULT_INDEX
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, coupon, view))
                fragment.showCouponDetail(coupon)
            }
            19 -> {
                val adapter: FavoriteAdapter = target as FavoriteAdapter
                val item: AppboxCommonListItem = argument as AppboxCommonListItem
                EventAction.setLambdaAction(arrayOf<Any?>(adapter, item, view))
                // The favourite is identified by objectId, as it is in opcode 20.
                adapter.onItemClick.invoke(item.objectId)
            }
            20 -> {
                val fragment: FavoriteSectionFragment = target as FavoriteSectionFragment
                val item: AppboxCommonListItem = argument as AppboxCommonListItem
                val initialPage: Int = FavoriteSectionFragment.INITIAL_PAGE
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, item, view))
                fragment.onClickItem(item.objectId)
            }
            // This branch records no lambda action, and the clicked view is not passed on.
            21 -> MessageSectionFragment.onMessageClick(
                target as MessageSectionFragment,
                argument as AppboxMessage
            )
            22 -> {
                val fragment: MembercardMenuFragment = target as MembercardMenuFragment
                val menu: AppboxMembercardMenu = argument as AppboxMembercardMenu
                val defaultIndex: Int = MembercardMenuFragment.defaultIndex
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, menu, view))
                fragment.onClickMenuItem(menu)
                // The tap is tracked after the menu handler runs, under the menu's name.
                // requireContext throws if the fragment is no longer attached.
                AppboxTrackEventMembercard.menuTap(fragment.requireContext(), menu.name)
            }
            23 -> {
                val adapter: StoreListAdapter = target as StoreListAdapter
                val data: AppboxStoreListData = argument as AppboxStoreListData
                EventAction.setLambdaAction(arrayOf<Any?>(adapter, data, view))
                adapter.onClick.invoke(data)
            }
            24 -> {
                val adapter: StoreMapPagerAdapter = target as StoreMapPagerAdapter
                val data: AppboxStoreListData = argument as AppboxStoreListData
                EventAction.setLambdaAction(arrayOf<Any?>(adapter, data, view))
                adapter.onClickStore.invoke(data)
            }
            25 -> {
                val fragment: InstoreDialogFragment = target as InstoreDialogFragment
                val dialog: Dialog = argument as Dialog
                val requestCode: Int = InstoreDialogFragment.REQUEST_CODE
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, dialog, view))
                // The skip event and the saved visit both use the same storeId.
                AppboxTrackEventInstore.skip(fragment.requireContext(), fragment.storeId)
                AppboxInstoreUtil.saveVisitingData(fragment.requireContext(), fragment.storeId)
                // The dialog is dismissed only after both calls that need the fragment's context
                // have run.
                dialog.dismiss()
            }
            26 -> {
                val fragment: StoreDetailFragment = target as StoreDetailFragment
                val detail: AppboxStoreDetail = argument as AppboxStoreDetail
                val requestCode: Int = StoreDetailFragment.REQUEST_CODE
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, detail, view))
                // The whole store detail is passed to the address handler.
                fragment.onClickAddress(detail)
            }
            else -> {
                // Every opcode not listed above lands here, including negatives and values over
                // 26. The argument must then be a String prefecture code.
                val fragment: CustomAppboxStorePrefectureFragment = target as CustomAppboxStorePrefectureFragment
                val prefectureCode: String = argument as String
                val initialPosition: Int = CustomAppboxStorePrefectureFragment.INITIAL_POSITION
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, prefectureCode, view))
                // The city request is keyed by the prefecture code from the argument.
                fragment.triggerCityRequest(prefectureCode)
            }
        }
    }
}
