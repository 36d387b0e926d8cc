/*
 * A badge label that shows a coupon's usage state. setCouponState picks one state in priority
 * order. setUsableState then applies that state's background, text, text color and visibility
 * together, so a reused view keeps nothing from its previous state. reset hides the badge by
 * applying NONE.
 */
package jp.quavalor.appbox.coupon.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import jp.quavalor.appbox.coupon.R
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon

/**
 * クーポンの使用状態を扱うlabel
 */
open class AppboxCouponStateTextView : AppCompatTextView {

    constructor(context: Context) : this(context, attr = null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, defStyleAttr = 0)

    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr,
    )

    /**
     * Each constant bundles the four display attributes. NONE reuses NEW's resources but is GONE,
     * so hiding still leaves consistent styling behind.
     */
    @Suppress("SameParameterValue")
    enum class CouponUsableState(
        @DrawableRes val backgroundRes: Int,
        @StringRes val textRes: Int,
        @ColorRes val textColorRes: Int,
        val visibility: Int,
    ) {
        USED(
            R.drawable.appbox_coupon_icon_used_rounded_corners,
            R.string.appbox_coupon_flag_used,
            R.color.appbox_coupon_text_color,
            View.VISIBLE,
        ),
        SOON(
            R.drawable.appbox_coupon_icon_soon_rounded_corners,
            R.string.appbox_coupon_flag_soon,
            R.color.appbox_coupon_list_icon_text,
            View.VISIBLE,
        ),
        NEW(
            R.drawable.appbox_coupon_icon_new_rounded_corners,
            R.string.appbox_coupon_flag_new,
            R.color.appbox_coupon_list_icon_text,
            View.VISIBLE,
        ),
        NONE(
            R.drawable.appbox_coupon_icon_new_rounded_corners,
            R.string.appbox_coupon_flag_new,
            R.color.appbox_coupon_list_icon_text,
            View.GONE,
        ),
    }

    open fun setUsableState(state: CouponUsableState) {
        setBackgroundResource(state.backgroundRes)
        setText(state.textRes)
        setTextColor(
            ContextCompat.getColor(
                context,
                state.textColorRes,
            )
        )
        visibility = state.visibility
    }

    open fun reset() {
        setUsableState(CouponUsableState.NONE)
    }

    open fun setCouponState(coupon: AppboxCoupon) {
        // Order decides ties: a coupon that is both used and new shows USED, and a not-started
        // coupon shows SOON before NEW is checked.
        val state = when {
            coupon.isUsedCoupon -> CouponUsableState.USED
            coupon.isNotStarted -> CouponUsableState.SOON
            coupon.isNewCoupon(context) -> CouponUsableState.NEW
            else -> CouponUsableState.NONE
        }
        setUsableState(state)
    }
}
