package viewmodel

import android.view.View
import jp.quavalor.ibox.sample.ui.MainActivity
import ui.click.ClickDispatcher

/**
 * Click listeners of the drawer activity's toolbar, bound by ActivityDrawerBinding.
 */
class DrawerViewModel(val activity: MainActivity) {

    /**
     * The menu button opens the message list.
     */
    fun menuClick(): ClickDispatcher = ClickDispatcher(17, activity)

    /**
     * The back button does what the system back does.
     */
    fun backClick(): View.OnClickListener = View.OnClickListener { activity.onBackPressedDispatcher.onBackPressed() }
}
