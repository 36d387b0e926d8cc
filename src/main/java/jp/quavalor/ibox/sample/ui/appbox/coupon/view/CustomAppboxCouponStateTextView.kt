/*
 * Applies a coupon usable state to the label by setting its background, text, text color and
 * visibility from that state's resources. setCouponState and reset only delegate to the base view.
 */
package jp.quavalor.ibox.sample.ui.appbox.coupon.view

import android.content.Context
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.ui.view.AppboxCouponStateTextView

class CustomAppboxCouponStateTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : AppboxCouponStateTextView(context, attrs, 0) {

    override fun setCouponState(coupon: AppboxCoupon) {
        super.setCouponState(coupon)
    }

    override fun setUsableState(state: CouponUsableState) {
        // Sets background color and state text color.
        setBackgroundResource(state.backgroundRes)
        setText(state.textRes)
        // textColorRes is a resource id, so it is resolved to a color value before setTextColor.
        setTextColor(ContextCompat.getColor(context, state.textColorRes))
        // Shows/hides the state text.
        visibility = state.visibility
    }

    override fun reset() {
        super.reset()
    }
}
