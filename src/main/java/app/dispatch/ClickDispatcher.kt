package app.dispatch

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View

import app.content.ui.CustomSectionSingleFragment
import app.coupon.detail.CouponDetailFragment
import app.coupon.list.CouponListAdapter
import app.telretor.CarouselAdapter
import app.telnefen.CustomStaticBlockFragment
import app.membercard.MembercardFragment
import app.storeui.InstoreDialogFragment

import jp.co.ma_go.R
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.content.ui.adapter.AppboxContentListAdapter
import jp.quavalor.appbox.content.ui.fragment.AppboxContentSectionSingleFragment
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.favorite.ui.adapter.AppboxFavoriteListAdapter
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutCarouselObject
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutStaticObject
import jp.quavalor.appbox.marketing.sdk.data.AppboxSegmentModel
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventInstore
import jp.quavalor.appbox.marketing.sdk.ui.view.AppboxSegmentView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData
import jp.quavalor.appbox.store.sdk.model.AppboxStoreSearchItem
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreListAdapter
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreMapPagerAdapter
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreSearchAdapter
import jp.quavalor.appbox.store.ui.fragment.AppboxInstoreDialogFragment
import jp.quavalor.appbox.store.ui.fragment.AppboxStorePrefectureFragment
import jp.quavalor.ibox.sample.ui.appbox.marketing.view.CustomAppboxSegmentView

/**
 * A single listener class serves many click sites. dispatchType fixes which handler runs and the
 * runtime types that target and extra must have. A mismatch throws ClassCastException only when
 * the click happens.
 */
class ClickDispatcher(
    private val target: Any,
    private val dispatchType: Int,
    private val extra: Any
) : View.OnClickListener {

    /**
     * view may be null and is passed to every handler as received.
     */
    override fun onClick(view: View?) {
        when (dispatchType) {
            0 -> AppboxContentListAdapter.a(target as AppboxContentListAdapter, extra as AppboxContentListItem, view)
            1 -> AppboxContentSectionSingleFragment.d(target as AppboxContentSectionSingleFragment, extra as AppboxContentListItem, view)
            2 -> AppboxFavoriteListAdapter.a(target as AppboxFavoriteListAdapter, extra as AppboxCommonListItem, view)
            3 -> AppboxSegmentView.a(target as AppboxSegmentView, extra as AppboxSegmentModel.Segment, view)
            4 -> AppboxStoreListAdapter.b(target as AppboxStoreListAdapter, extra as AppboxStoreListData, view)
            5 -> AppboxStoreMapPagerAdapter.a(target as AppboxStoreMapPagerAdapter, extra as AppboxStoreListData, view)
            6 -> AppboxStoreSearchAdapter.b(target as AppboxStoreSearchAdapter, extra as AppboxStoreSearchItem, view)
            7 -> AppboxInstoreDialogFragment.c(target as AppboxInstoreDialogFragment, extra as Dialog, view)
            8 -> AppboxStorePrefectureFragment.d(target as AppboxStorePrefectureFragment, extra as String, view)
            9 -> (target as CustomSectionSingleFragment).handleItemClick(extra as AppboxContentListItem, view)
            // Here target is the coupon and extra is the adapter, the reverse of the other cases.
            // The click is recorded before the used check, so clicks on used coupons are recorded
            // but never forwarded.
            10 -> {
                val coupon = target as AppboxCoupon
                val activity = extra as CouponListAdapter
                EventAction.setLambdaAction(arrayOf<Any?>(coupon, activity, view))
                if (!coupon.isUsedCoupon()) {
                    activity.mCustomListener.onItemClickListener(coupon)
                }
            }
            11 -> {
                val activity = target as CouponDetailFragment
                val store = extra as AppboxCoupon.Store
                EventAction.setLambdaAction(arrayOf<Any?>(activity, store, view))
                // The map URL format receives latitude and longitude twice, in that order, so its
                // placeholders must expect four arguments.
                activity.requireContext().startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(activity.getString(R.string.appbox_coupon_show_map_url, store.latitude, store.longitude, store.latitude, store.longitude))
                    )
                )
            }
            12 -> {
                val activity = target as CarouselAdapter
                val item = extra as AppboxPublishedLayoutCarouselObject
                EventAction.setLambdaAction(arrayOf<Any?>(activity, item, view))
                activity.onClick.invoke(item)
            }
            13 -> {
                val fragment = target as CustomStaticBlockFragment
                val item = extra as AppboxPublishedLayoutStaticObject
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, item, view))
                fragment.onClickItem(item)
            }
            14 -> {
                // This local view shadows the clicked view parameter. No click action is recorded
                // here, and a null listener makes the click do nothing.
                val view = target as CustomAppboxSegmentView
                val segment = extra as AppboxSegmentModel.Segment
                view.listener?.onValueClick(segment)
            }
            15 -> {
                val fragment = target as MembercardFragment
                val intent = extra as Intent
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, intent, view))
                fragment.startLogin(intent)
            }
            else -> {
                // Every value not handled above lands here, negatives included. The steps run in a
                // fixed order: record the click, track use, start the destination, then dismiss
                // the dialog.
                val dialog = target as InstoreDialogFragment
                val onClickDeliverDialog = extra as Dialog
                EventAction.setLambdaAction(arrayOf<Any?>(dialog, onClickDeliverDialog, view))
                AppboxTrackEventInstore.use(dialog.requireContext(), dialog.storeId)
                dialog.startActivity(dialog.getDestinationIntent())
                onClickDeliverDialog.dismiss()
            }
        }
    }
}
