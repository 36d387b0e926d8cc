/*
 * Turns a view click into one of three actions chosen by kind. Kind 0 advances the startup
 * tutorial activity. Kind 1 reports the click through EventAction, then finishes the store detail
 * fragment's hosting activity. Any other kind reports the click, then makes the store list
 * fragment trigger its request.
 */
package app.startup.listeners

import android.app.Activity
import android.view.View

import androidx.fragment.app.Fragment

import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.ibox.sample.ui.appbox.startup.CustomAppboxStartupTutorialListActivity

import app.storeui.StoreDetailFragment
import app.storeui.StoreListFragment

/** Dispatches a click to one of several targets, selected by [kind]. */
class ActionClickListener(
    val kind: Int,
    val target: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as CustomAppboxStartupTutorialListActivity).onNextClick(view)
            1 -> {
                val fragment: Fragment = target as StoreDetailFragment
                EventAction.setLambdaAction(arrayOf<Any?>(fragment, view))
                // A detached fragment has no activity, so finish is skipped in that case.
                val activity: Activity? = fragment.activity
                activity?.finish()
            }
            else -> {
                EventAction.setLambdaAction(arrayOf<Any?>(target, view))
                (target as StoreListFragment).triggerRequest()
            }
        }
    }
}
