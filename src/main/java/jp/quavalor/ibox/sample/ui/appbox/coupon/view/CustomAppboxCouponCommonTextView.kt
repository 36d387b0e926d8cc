/*
 * Picks the coupon's date line and store line. setCouponDateText chooses exactly one message from
 * the coupon's state and formats stored times with a pattern built on first use.
 * setUsableStoreText names the coupon's first store, or a default name when there are no stores.
 */
package jp.quavalor.ibox.sample.ui.appbox.coupon.view

import android.content.Context
import android.util.AttributeSet

import java.text.SimpleDateFormat
import java.util.Locale

import jp.co.ma_go.R
import jp.quavalor.appbox.coupon.sdk.AppboxCouponUtils
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.ui.view.AppboxCouponCommonTextView

class CustomAppboxCouponCommonTextView : AppboxCouponCommonTextView {

    /**
     * Built lazily so the string resource is read only when a date is first formatted;
     * Locale.JAPAN keeps locale-dependent parts of the pattern fixed whatever the device locale.
     */
    override val simpleDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat(context.getString(R.string.appbox_coupon_time_long_format), Locale.JAPAN)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        0
    )

    override fun setCouponDateText(coupon: AppboxCoupon) {
        // Branch order sets priority: a used coupon shows its last-used time even if it is also
        // not started. Times are multiplied by 1000 because SimpleDateFormat reads a number as
        // epoch milliseconds, so a stored 1 becomes 1000 ms.
        val message = when {
            coupon.isUsedCoupon() -> {
                context.getString(
                    R.string.appbox_coupon_last_used_time,
                    simpleDateFormat.format(coupon.lastUsedDate * 1000L)
                )
            }
            coupon.isNotStarted() -> {
                context.getString(
                    R.string.appbox_coupon_start_datetime,
                    simpleDateFormat.format(coupon.usableStartDate * 1000L)
                )
            }
            // The sentinel is checked before formatting so it shows the indefinite-period text
            // rather than a date.
            coupon.usableEndDate == AppboxCouponUtils.INDEFINITE_PERIOD -> {
                context.getString(
                    R.string.appbox_coupon_valid_term,
                    context.getString(R.string.appbox_coupon_indefinite_period)
                )
            }
            else -> {
                context.getString(
                    R.string.appbox_coupon_valid_term,
                    simpleDateFormat.format(coupon.usableEndDate * 1000L)
                )
            }
        }
        text = message
    }

    override fun setUsableStoreText(coupon: AppboxCoupon) {
        // Only the first store's short name is shown, even when there are several.
        val storeName = if (coupon.stores.size > 0)
            coupon.stores.first().shortName
        else
            context.getString(R.string.appbox_coupon_default_store_name)

        text = context.getString(R.string.appbox_coupon_default_available, storeName)
    }
}
