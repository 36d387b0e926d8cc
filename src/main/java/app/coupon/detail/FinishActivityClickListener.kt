/*
 * Closes the fragment's host activity on a click, after first handing the fragment and the clicked
 * view to EventAction.setLambdaAction.
 */
package app.coupon.detail

import android.view.View
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

internal class FinishActivityClickListener(private val owner: CouponDetailFragment,
    private val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Every kind value takes the same steps; if the fragment has no activity, finish is
        // skipped.
        when (kind) {
            0 -> {
                EventAction.setLambdaAction(arrayOf<Any?>(owner, view))
                owner.activity?.finish()
            }
            else -> {
                EventAction.setLambdaAction(arrayOf<Any?>(owner, view))
                owner.activity?.finish()
            }
        }
    }
}
