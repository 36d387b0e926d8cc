/*
 * Routes a click to one of six actions chosen by the integer dispatchType given at construction,
 * so one listener class serves coupon rows, store map links, carousel and static layout items,
 * member card login and the in-store dialog. target and extra are stored untyped and cast in each
 * branch to the types that branch expects, so they must be passed to match the code; a mismatch
 * throws ClassCastException on click. Every branch first passes target, extra and the clicked view
 * to EventAction.setLambdaAction, then performs its action.
 */
package app.dispatch

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View

import app.coupon.detail.CouponDetailFragment
import app.coupon.list.CouponListAdapter
import app.telretor.CarouselAdapter
import app.telnefen.CustomStaticBlockFragment
import app.membercard.MembercardFragment
import app.storeui.InstoreDialogFragment

import jp.co.ma_go.R
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutCarouselObject
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutStaticObject
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventInstore
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

class ClickDispatcher(
    private val target: Any,
    private val dispatchType: Int,
    private val extra: Any
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (dispatchType) {
            10 -> {
                val coupon = target as AppboxCoupon
                val adapter = extra as CouponListAdapter
                EventAction.setLambdaAction(arrayOf<Any?>(coupon, adapter, view))
                // The click is still recorded above for a used coupon, but only an unused one
                // reaches the adapter's listener.
                if (!coupon.isUsedCoupon()) {
                    adapter.mCustomListener.onItemClickListener(coupon)
                }
            }
            11 -> {
                val fragment = target as CouponDetailFragment
                val store = extra as AppboxCoupon.Store
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, store, view))
                // The map URL format receives latitude and longitude twice, in that order, and the
                // URL is opened with the generic VIEW action.
                fragment.requireContext().startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(fragment.getString(R.string.appbox_coupon_show_map_url, store.latitude, store.longitude, store.latitude, store.longitude))
                    )
                )
            }
            12 -> {
                val adapter = target as CarouselAdapter
                val item = extra as AppboxPublishedLayoutCarouselObject
                EventAction.setLambdaAction(arrayOf<Any?>(adapter, item, view))
                adapter.onClick.invoke(item)
            }
            13 -> {
                val fragment = target as CustomStaticBlockFragment
                val item = extra as AppboxPublishedLayoutStaticObject
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, item, view))
                fragment.onClickItem(item)
            }
            15 -> {
                val fragment = target as MembercardFragment
                val intent = extra as Intent
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, intent, view))
                fragment.startLogin(intent)
            }
            else -> {
                // Any code other than 10 to 13 or 15, including 14, lands here.
                val fragment = target as InstoreDialogFragment
                val dialog = extra as Dialog
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, dialog, view))
                // The visit is tracked before the destination opens, and the dialog is dismissed
                // only after startActivity returns.
                AppboxTrackEventInstore.use(fragment.requireContext(), fragment.storeId)
                fragment.startActivity(fragment.destinationIntent)
                dialog.dismiss()
            }
        }
    }
}
