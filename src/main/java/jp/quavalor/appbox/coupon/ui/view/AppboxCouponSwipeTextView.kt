/*
 * A text view whose performClick override only delegates to the base class. It keeps the three
 * standard constructors so it can be inflated from layouts.
 */
package jp.quavalor.appbox.coupon.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

open class AppboxCouponSwipeTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet?) : super(context, attr)
    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(context, attr, defStyleAttr)

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
