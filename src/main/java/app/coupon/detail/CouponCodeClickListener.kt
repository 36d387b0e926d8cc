/*
 * Handles a tap on the coupon use button. When code checking is on, the typed code must pass the
 * coupon's check. The use screen is then launched with the coupon id, any non-empty code and the
 * remaining count, and the error text is hidden; a failed check shows an invalid-code message
 * instead.
 */
package app.coupon.detail

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import jp.co.ma_go.R
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.ibox.sample.ui.appbox.coupon.CustomAppboxCouponUseActivity
import kotlin.jvm.internal.Ref

internal class CouponCodeClickListener(
    private val codeInput: EditText,
    private val isCouponCode: Ref.BooleanRef,
    private val owner: CouponDetailFragment,
    private val view: View,
) : View.OnClickListener {

    override fun onClick(buttonView: View) {
        EventAction.setLambdaAction(arrayOf<Any?>(codeInput, isCouponCode, owner, view, buttonView))
        (codeInput to owner).let { (couponCode, fragment) ->
            val enteredCode = couponCode.text.toString()
            // isCouponCode is a shared Ref, so its value at click time decides, not its value when
            // the listener was built; with it false, any text passes unchecked.
            if (!isCouponCode.element || fragment.mCoupon.checkCouponCode(enteredCode)) {
                Intent(owner.requireContext(), CustomAppboxCouponUseActivity::class.java).apply {
                    putExtra("APPBOX_COUPON_ID", fragment.mCoupon.uuid)
                    // An empty field sends no APPBOX_CODE extra at all rather than an empty
                    // string.
                    enteredCode.takeIf { it.isNotEmpty() }?.also {
                        putExtra("APPBOX_CODE", it)
                    }
                    // Remaining uses are sent only while a positive limit is not yet reached: max
                    // 3 and used 1 gives APPBOX_REMAIN 2, while max 0 or used 3 sends nothing.
                    if (fragment.mCoupon.userUsedCount < fragment.mCoupon.userMaxCount && fragment.mCoupon.userMaxCount > 0) {
                        putExtra("APPBOX_REMAIN",
                            fragment.mCoupon.userMaxCount - fragment.mCoupon.userUsedCount)
                    }
                }.also { intent ->
                    owner.launcher.launch(intent)
                    owner.activity?.overridePendingTransition(R.animator.appbox_coupon_use_in_animator,
                        0)
                }
                // A successful launch clears any error left by an earlier failed attempt.
                view.findViewById<TextView>(R.id.appbox_coupon_detail_error).visibility = View.GONE
            } else {
                owner.setText(R.id.appbox_coupon_detail_error,
                    owner.getString(R.string.appbox_coupon_invalid_code))
            }
        }
    }
}
