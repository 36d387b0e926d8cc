/*
 * Implements a single click listener that branches on id and casts data to the type that branch
 * expects. Ids 17 and 24 and the default branch record the target and the clicked view through
 * EventAction.setLambdaAction before they act, while id 28 calls onClickSend directly.
 */
package ui.click

import android.view.View
import app.membercard.MembercardFragment
import jp.quavalor.appbox.coupon.ui.AppboxCouponUseActivity
import jp.quavalor.appbox.marketing.sdk.AppboxMarketingUiUtils
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.ibox.sample.ui.MainActivity
import jp.quavalor.ibox.sample.ui.appbox.coupon.CustomAppboxCouponUseActivity
import jp.quavalor.ibox.sample.ui.appbox.marketing.CustomAppboxSegmentSelectActivity

// Shared click listener: [id] selects which handler runs for [data].
class ClickDispatcher(val id: Int, val data: Any) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        // data must have the type its id expects, or the cast throws ClassCastException.
        when (id) {
            17 -> {
                val activity = data as MainActivity
                EventAction.setLambdaAction(arrayOf<Any?>(activity, view))
                AppboxMarketingUiUtils.showAppboxList(activity)
            }
            24 -> {
                val activity = data as CustomAppboxCouponUseActivity
                EventAction.setLambdaAction(arrayOf<Any?>(activity, view))
                // The back animation runs only while the activity is not in its confirm state.
                if (!activity.mIsConfirm) {
                    activity.couponUseAnimation(AppboxCouponUseActivity.CouponAnimation.BACK, true)
                }
            }
            28 -> (data as CustomAppboxSegmentSelectActivity).onClickSend()
            else -> {
                // Every id other than 17, 24 and 28 lands here, so data must be a
                // MembercardFragment.
                val fragment = data as MembercardFragment
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, view))
                fragment.triggerMembercardRequest()
            }
        }
    }
}
