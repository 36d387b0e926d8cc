/*
 * Sets coupon-related text on a text view: either the store where the coupon can be used, or one
 * date line chosen from the coupon's state. Each setter replaces the whole text. Timestamps are
 * stored in seconds and multiplied by 1000 into milliseconds before formatting. Formatting uses a
 * Japanese-locale formatter built from a string resource.
 */
package jp.quavalor.appbox.coupon.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import java.text.SimpleDateFormat
import java.util.Locale

import jp.quavalor.appbox.coupon.R
import jp.quavalor.appbox.coupon.sdk.AppboxCouponUtils
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon

open class AppboxCouponCommonTextView : AppCompatTextView {
    /**
     * Created on the first format call and then reused by this view. It is open so a subclass can
     * supply a different pattern.
     */
    open val simpleDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat(context.getString(R.string.appbox_coupon_time_long_format), Locale.JAPAN)
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    )

    open fun setUsableStoreText(coupon: AppboxCoupon) {
        // Only the first store's short name is shown. When the list is empty, a default name from
        // resources is used instead.
        val storeName = if (coupon.stores.isNotEmpty()) {
            coupon.stores.first().shortName
        } else {
            context.getString(R.string.appbox_coupon_default_store_name)
        }
        text = context.getString(R.string.appbox_coupon_default_available, storeName)
    }

    open fun setCouponDateText(coupon: AppboxCoupon) {
        // The checks run in priority order: a used coupon shows its last-used time, then a
        // not-yet-started coupon shows its start time, and otherwise the end of the usable period
        // is shown. For example, usableEndDate 1700000000 is formatted as 1700000000000 ms.
        text = if (coupon.isUsedCoupon) {
            context.getString(
                R.string.appbox_coupon_last_used_time,
                simpleDateFormat.format(coupon.lastUsedDate * 1000L)
            )
        } else {
            if (coupon.isNotStarted) {
                context.getString(
                    R.string.appbox_coupon_start_datetime,
                    simpleDateFormat.format(coupon.usableStartDate * 1000L)
                )
            } else {
                // The sentinel is checked before formatting, so a coupon without an end shows the
                // indefinite-period label rather than a formatted timestamp.
                if (coupon.usableEndDate == AppboxCouponUtils.INDEFINITE_PERIOD) {
                    context.getString(
                        R.string.appbox_coupon_valid_term,
                        context.getString(R.string.appbox_coupon_indefinite_period)
                    )
                } else {
                    context.getString(
                        R.string.appbox_coupon_valid_term,
                        simpleDateFormat.format(coupon.usableEndDate * 1000L)
                    )
                }
            }
        }
    }

}
