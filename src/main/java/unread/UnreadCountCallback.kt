package unread

import android.view.View
import android.widget.TextView
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.ibox.sample.ui.MainActivity

/**
 * Shows the number of unread messages next to the menu button; no number when all are read.
 */
class UnreadCountCallback(val activity: MainActivity) : AppboxAsyncCallback<Int> {

    override fun onComplete(data: Int) {
        // The count is delivered on a background thread.
        activity.runOnUiThread {
            val countView = activity.findViewById<TextView>(R.id.unread_count)
            countView.text = data.toString()
            countView.visibility = if (data > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onError(error: AppboxError) {
        // The last count shown stays.
    }
}
