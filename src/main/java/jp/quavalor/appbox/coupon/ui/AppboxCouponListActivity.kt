/*
 * Hosts the coupon list fragment and hands it the distribution ID from the launching intent. On a
 * fresh start onCreate copies the DISTRIBUTE_ID extra into the fragment's arguments under
 * APPBOX_COUPON_ID, adds the fragment, then overwrites the extra.
 */
package jp.quavalor.appbox.coupon.ui

import android.os.Bundle

import androidx.fragment.app.Fragment

import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.coupon.R
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponListFragment

open class AppboxCouponListActivity : AppboxBaseActivity() {

    companion object {
        /**
         * 配布ID
         */
        const val DISTRIBUTE_ID = "APPBOX_COUPON_DISTRIBUTE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_coupon_list_activity)

        if (savedInstanceState == null) intent?.let { intent ->
            val couponListFragment: Fragment = AppboxCouponListFragment()
            val bundle = Bundle()
            bundle.putString("APPBOX_COUPON_ID", intent.getStringExtra(DISTRIBUTE_ID))
            couponListFragment.arguments = bundle

            supportFragmentManager.beginTransaction().run {
                add(R.id.appbox_coupon_container, couponListFragment)
                commit()
            }
            // Runs after the value is copied into the bundle, so the fragment keeps the original
            // ID while the intent no longer carries it.
            intent.putExtra(DISTRIBUTE_ID, "")
        }
    }
}
