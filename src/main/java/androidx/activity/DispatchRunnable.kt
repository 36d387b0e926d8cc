package androidx.activity

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.snackbar.Snackbar
import app.coupon.detail.CouponSectionFragment
import jp.co.ma_go.R
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreMapFragment
import app.membercard.MembercardFragment

/**
 * Runs one of several small tasks on [target]; [kind] selects which.
 */
class DispatchRunnable(
    val kind: Int,
    val target: Any
) : Runnable {

    override fun run() {

        // Kinds without a case below reach the else branch and its cast to
        // CustomAppboxStoreMapFragment.
        when (kind) {
            0 -> (target as ComponentActivity).invalidateMenu()
            // Does nothing when the toolbar has no expanded action view.
            3 -> (target as Toolbar).collapseActionView()
            5 -> {
                val view = target as View
                (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
            }
            8 -> androidx.profileinstaller.ProfileInstaller.writeProfile(target as Context)
            25 -> {
                (target as ImageView).visibility = View.GONE
            }
            26 -> {
                val fragment = target as CouponSectionFragment
                // A detached fragment is skipped, because requireContext throws when there is no
                // context.
                if (fragment.context != null) {
                    fragment.showCouponErrorDialog(
                        fragment.requireContext().getString(R.string.appbox_coupon_loading_error_message)
                    )
                }
            }
            27 -> {
                val fragment = target as MembercardFragment
                fragment.progressBar.visibility = View.GONE
                fragment.setLoginErrorWidgets()
            }
            else -> {
                val fragment = target as CustomAppboxStoreMapFragment
                if (fragment.context != null) {
                    // The bar is stored on the fragment before it is shown.
                    fragment.snackBar = Snackbar.make(fragment.rootView, R.string.appbox_store_map_location_disabled, Snackbar.LENGTH_INDEFINITE)
                    fragment.snackBar?.show()
                }
            }
        }
    }
}
