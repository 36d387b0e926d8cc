/*
 * Overrides performClick only to pass straight through to the base swipe text view.
 */
package jp.quavalor.ibox.sample.ui.appbox.coupon.view

import android.content.Context
import android.util.AttributeSet

import jp.quavalor.appbox.coupon.ui.view.AppboxCouponSwipeTextView

class CustomAppboxCouponSwipeTextView(context: Context, attrs: AttributeSet?) : AppboxCouponSwipeTextView(context, attrs) {

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
