/*
 * Click listener for map buttons that hands the fragment and the clicked view to EventAction, then
 * runs the map action chosen by mode.
 */
package app.storeui

import android.view.View
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreMapFragment

// mode 0 searches around the current map position, any other mode reloads
class MapClickListener(val fragment: CustomAppboxStoreMapFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Both branches call setLambdaAction before the fragment method, so EventAction sees the
        // click before the request starts.
        when (mode){
            0 -> {
                EventAction.setLambdaAction(arrayOf(fragment, v))
                fragment.onClickSearchHere()
            }
            else -> {
                EventAction.setLambdaAction(arrayOf(fragment, v))
                fragment.triggerRequest()
            }
        }
    }
}
