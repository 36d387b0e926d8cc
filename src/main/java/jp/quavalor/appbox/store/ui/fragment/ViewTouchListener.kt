/*
 * Routes touch events for three screens by kind, casting target to the matching type. Kind 0 hands
 * the event to AppboxStoreMapFragment.forwardMapTouch and returns its result. Kind 1 drives a
 * swipe-right gesture that uses a coupon. Any other kind updates a map fragment's isMapFigured
 * flag and lets the view handle the event itself. A target of the wrong type makes the cast throw
 * ClassCastException.
 */
package jp.quavalor.appbox.store.ui.fragment

import android.view.MotionEvent
import android.view.View

import jp.quavalor.appbox.coupon.ui.AppboxCouponUseActivity
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.ibox.sample.ui.appbox.coupon.CustomAppboxCouponUseActivity
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreMapFragment

/**
 * [kind] に応じてタッチイベントを処理するリスナー
 */
class ViewTouchListener(
        val kind : Int,
        val target : Any
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> return AppboxStoreMapFragment.forwardMapTouch(
                    target as AppboxStoreMapFragment,
                    v,
                    event
            )
            1 -> {
                val fragment = target as CustomAppboxCouponUseActivity
                EventAction.setLambdaAction(arrayOf(fragment, v,event))
                // While mIsConfirm is true, every event is ignored but still consumed, since the
                // branch returns true.
                if (!fragment.mIsConfirm) {
                    v.performClick()
                    // rawX is in screen coordinates, so it is not shifted by the swipe view's own
                    // translation.
                    val touchX = event.rawX.toInt()
                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> fragment.mTouchX = touchX

                        MotionEvent.ACTION_MOVE -> {
                            // The view follows only drags to the right of the down point; a
                            // leftward move leaves the last offset in place.
                            if (touchX > fragment.mTouchX) {
                                fragment.mSwipeView.translationX = touchX - fragment.mTouchX.toFloat()
                            }
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // Example: with width 400 the threshold is 200, so releasing at
                            // translationX 250 uses the coupon, while 150 plays the cancel
                            // animation; width / 2 is integer division.
                            if (fragment.mSwipeView.translationX > fragment.mSwipeView.width / 2) { // 右に50％移動したか？
                                fragment.useCoupon()
                                fragment.couponUseAnimation(AppboxCouponUseActivity.CouponAnimation.USE_SWIPE, false)
                            }else {
                                fragment.couponUseAnimation(AppboxCouponUseActivity.CouponAnimation.CANCEL, true)
                            }
                        }
                    }
                }
                return true
            }
            else -> {
                val fragment = target as CustomAppboxStoreMapFragment
                EventAction.setLambdaAction(arrayOf(fragment, v, event))
                // Only DOWN, UP and CANCEL change the figured flag, and the view's own handling decides
                // whether the event is consumed.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.isMapFigured = true
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.isMapFigured = false
                }
                return v.onTouchEvent(event)
            }
        }
    }
}
