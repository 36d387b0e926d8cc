package androidx.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.e1_2
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import coupon.CustomCouponSectionFragment
import dispatch.CaseLambda
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.ui.AppboxCatalogDetailNormalActivity
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponSectionFragment
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponSectionSingleFragment
import jp.quavalor.appbox.membercard.sdk.auth.AppboxMembercardWebViewAuthenticator
import jp.quavalor.appbox.membercard.sdk.auth.`AppboxMembercardWebViewAuthenticator$requestToken$1`
import jp.quavalor.appbox.membercard.ui.fragment.AppboxMembercardFragment
import jp.quavalor.appbox.startup.ui.AppboxStartupSplashActivity
import jp.quavalor.appbox.startup.ui.AppboxStartupTutorialListActivity
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreMapFragment
import jp.quavalor.appbox.store.ui.fragment.`AppboxStoreMapFragment$startLocationRequest$1$1`
import jp.quavalor.ibox.sample.ui.appbox.store.fragment.CustomAppboxStoreMapFragment
import membercard.CustomMembercardFragment
import messaging.ServiceBinding
import registration.RegistrationClient
import textfield.DropdownIconDelegate
import textfield.IconStateDelegate

/**
 * Runs one of several small tasks on [target]; [kind] selects which.
 */
class d(
    val kind: Int,
    val target: Any
) : Runnable {

    override fun run() {

        // Kinds 2, 9 and 10 have no case. Like any kind above 27, they reach the else branch and
        // its cast to CustomAppboxStoreMapFragment.
        when (kind) {
            0 -> (target as ComponentActivity).invalidateMenu()
            1 -> {
                // The pending task runs at most once. It is cleared only after run() returns, so a
                // task that throws stays set.
                val executor = target as ComponentActivity.f_2
                val pending = executor.b
                if (pending != null) {
                    pending.run()
                    executor.b = null
                }
            }
            3 -> {
                val presenter = (target as Toolbar).O
                // Does nothing when the toolbar has no presenter or the presenter has no expanded
                // item.
                val expandedItem = presenter?.b
                expandedItem?.collapseActionView()
            }
            4 -> (target as e1_2).a()
            5 -> {
                val view = target as View
                (view.context.getSystemService("input_method") as InputMethodManager).showSoftInput(view, 0)
            }
            6 -> (target as androidx.emoji2.text.l_2.b_2).c()
            7 -> Fragment.a(target as Fragment)
            8 -> androidx.profileinstaller.c_2.b(
                target as Context,
                CaseLambda(3),
                androidx.profileinstaller.c_2.a,
                false
            )
            // Kind 11 always applies true, while kind 12 follows the popup.
            11 -> (target as IconStateDelegate).applyState(true)
            12 -> {
                val delegate = target as DropdownIconDelegate
                // The popup state is read once and used for both the icon and the stored flag, so
                // the two agree.
                val popupShowing = delegate.autoCompleteView.isPopupShowing
                delegate.applyState(popupShowing)
                delegate.popupShowing = popupShowing
            }
            13 -> (target as RegistrationClient).runRegistration(false)
            14 -> {
                val request = target as ServiceBinding.BindRequest
                Log.w(
                    "FirebaseMessaging",
                    "Service took too long to process intent: " + request.intent.action + " Releasing WakeLock."
                )
                // The completion is given null rather than an error once the warning is logged.
                request.completion.complete(null)
            }
            15 -> com.journeyapps.barcodescanner.a_2.a((target as com.journeyapps.barcodescanner.a_2.c).`this$0`)
            16 -> {
                val manager = target as com.journeyapps.barcodescanner.b_2
                val intent = Intent("com.google.zxing.client.android.SCAN")
                intent.putExtra("TIMEOUT", true)
                // Result code 0 is Activity.RESULT_CANCELED. The result is set before manager.a()
                // runs.
                manager.a.setResult(0, intent)
                manager.a()
            }
            17 -> AppboxCatalogDetailNormalActivity.k(target as AppboxCatalogDetailNormalActivity)
            18 -> AppboxCouponSectionFragment.c(target as AppboxCouponSectionFragment)
            19 -> AppboxCouponSectionSingleFragment.e(target as AppboxCouponSectionSingleFragment)
            20 -> `AppboxMembercardWebViewAuthenticator$requestToken$1`.a(target as AppboxMembercardWebViewAuthenticator)
            21 -> AppboxMembercardFragment.b(target as AppboxMembercardFragment)
            22 -> AppboxStartupSplashActivity.p(target as AppboxStartupSplashActivity)
            23 -> AppboxStartupTutorialListActivity.l(target as AppboxStartupTutorialListActivity)
            24 -> `AppboxStoreMapFragment$startLocationRequest$1$1`.b(target as AppboxStoreMapFragment)
            25 -> {
                (target as ImageView).visibility = View.GONE
            }
            26 -> {
                val fragment = target as CustomCouponSectionFragment
                // A detached fragment is skipped, because requireContext throws when there is no
                // context.
                if (fragment.context != null) {
                    fragment.showCouponErrorDialog(
                        fragment.requireContext().getString(R.string.appbox_coupon_loading_error_message)
                    )
                }
            }
            27 -> {
                val fragment = target as CustomMembercardFragment
                fragment.progressBar.visibility = View.GONE
                fragment.setLoginErrorWidgets()
            }
            else -> {
                val fragment = target as CustomAppboxStoreMapFragment
                if (fragment.context != null) {
                    // Duration -2 is Snackbar.LENGTH_INDEFINITE. The bar is stored on the fragment
                    // before it is shown.
                    fragment.snackBar = Snackbar.make(fragment.rootView, R.string.appbox_store_map_location_disabled, -2)
                    val snackBar = fragment.snackBar
                    if (snackBar != null) {
                        snackBar.k()
                    }
                }
            }
        }
    }
}
