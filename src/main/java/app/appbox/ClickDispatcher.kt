/*
 * Routes a view click to one of several fragments or list adapters, chosen by an integer opcode
 * fixed when the listener is built. Each branch casts target and argument to the types that opcode
 * expects. It passes target, argument and the clicked view as one array to
 * EventAction.setLambdaAction, then calls the matching callback property or fragment method.
 * Whoever builds the listener must pair opcode, target and argument correctly, since a mismatch
 * throws ClassCastException only at click time.
 */
package app.appbox

import android.app.Dialog
import android.view.View
import app.catalog.ui.CatalogListAdapter
import jp.quavalor.appbox.content.ui.adapter.AppboxContentListAdapter
import app.coupon.detail.CouponSectionSingleFragment
import app.favorite.ui.FavoriteSectionFragment
import app.membercard.MembercardMenuFragment
import app.storeui.InstoreDialogFragment
import app.storeui.StoreDetailFragment
import app.store.adapters.StoreListAdapter
import app.store.adapters.StoreMapPagerAdapter
import favorite.adapter.FavoriteAdapter
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventInstore
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventMembercard
import jp.quavalor.appbox.membercard.sdk.model.AppboxMembercardMenu
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.sdk.AppboxInstoreUtil
import jp.quavalor.appbox.store.sdk.model.AppboxStoreDetail
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData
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
     * Every branch calls setLambdaAction before its handler, so that call is reached even when the
     * handler then throws.
     */
    override fun onClick(view: View) {
        // Opcodes 16 to 20 and 22 to 26 have their own branches; any other value, including 21,
        // falls through to the else branch.
        when (opcode) {
            16 -> {
                val adapter: CatalogListAdapter = target as CatalogListAdapter
                val goods: AppboxCatalogGoods = argument as AppboxCatalogGoods
                EventAction.setLambdaAction(arrayOf<Any?>(adapter, goods, view))
                adapter.onClick.invoke(goods)
            }
            17 -> {
                val adapter: AppboxContentListAdapter = target as AppboxContentListAdapter
                val item: AppboxContentListItem = argument as AppboxContentListItem
                EventAction.setLambdaAction(arrayOf<Any?>(adapter, item, view))
                // Only the item's id reaches the adapter's callback, not the whole item as in the
                // catalog branch.
                adapter.onClick.invoke(item.id)
            }
            18 -> {
                val fragment: CouponSectionSingleFragment = target as CouponSectionSingleFragment
                val coupon: AppboxCoupon = argument as AppboxCoupon
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, coupon, view))
                fragment.showCouponDetail(coupon)
            }
            19 -> {
                val adapter: FavoriteAdapter = target as FavoriteAdapter
                val item: AppboxCommonListItem = argument as AppboxCommonListItem
                EventAction.setLambdaAction(arrayOf<Any?>(adapter, item, view))
                // Branches 19 and 20 take the same item type and pass only its objectId; they
                // differ in whether the adapter's onItemClick property or the fragment's
                // onClickItem method receives it.
                adapter.onItemClick.invoke(item.objectId)
            }
            20 -> {
                val fragment: FavoriteSectionFragment = target as FavoriteSectionFragment
                val item: AppboxCommonListItem = argument as AppboxCommonListItem
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, item, view))
                fragment.onClickItem(item.objectId)
            }
            22 -> {
                val fragment: MembercardMenuFragment = target as MembercardMenuFragment
                val menu: AppboxMembercardMenu = argument as AppboxMembercardMenu
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, menu, view))
                fragment.onClickMenuItem(menu)
                // Tracking runs after onClickMenuItem and reads the menu's name; requireContext
                // throws IllegalStateException if the fragment is no longer attached by then.
                AppboxTrackEventMembercard.menuTap(fragment.requireContext(), menu.name)
            }
            23 -> {
                val adapter: StoreListAdapter = target as StoreListAdapter
                val data: AppboxStoreListData = argument as AppboxStoreListData
                EventAction.setLambdaAction(arrayOf<Any?>(adapter, data, view))
                // Branches 23 and 24 take the same AppboxStoreListData but call different
                // adapters' callbacks, onClick here and onClickStore below.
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
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, dialog, view))
                // The skip event and the saved visiting data both use the fragment's storeId, and
                // both run before the dialog is dismissed.
                AppboxTrackEventInstore.skip(fragment.requireContext(), fragment.storeId)
                AppboxInstoreUtil.saveVisitingData(fragment.requireContext(), fragment.storeId)
                // The dialog comes in as the listener's argument, so this closes whichever dialog
                // the listener was built with, not one looked up from the fragment.
                dialog.dismiss()
            }
            26 -> {
                val fragment: StoreDetailFragment = target as StoreDetailFragment
                val detail: AppboxStoreDetail = argument as AppboxStoreDetail
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, detail, view))
                fragment.onClickAddress(detail)
            }
            else -> {
                // Here the target must be this fragment and the argument a String; an unlisted
                // opcode built with any other types fails on these casts.
                val fragment: CustomAppboxStorePrefectureFragment = target as CustomAppboxStorePrefectureFragment
                val prefectureCode: String = argument as String
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, prefectureCode, view))
                fragment.triggerCityRequest(prefectureCode)
            }
        }
    }
}
