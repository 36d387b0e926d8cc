/*
 * Shows one coupon's details, keyed by a UUID passed as an intent extra built by createIntent.
 * onCreate inflates the layout and, only on a fresh start, adds the detail fragment for that UUID,
 * so a recreated activity keeps the fragment the fragment manager restores.
 */
package jp.quavalor.appbox.coupon.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import jp.quavalor.appbox.core.sdk.ui.AppboxBaseActivity
import jp.quavalor.appbox.coupon.R
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponDetailFragment

open class AppboxCouponDetailActivity : AppboxBaseActivity() {

    companion object {
        const val KEY_COUPON_UUID = "KEY_COUPON_UUID"

        @JvmStatic
        fun createIntent(context: Context, uuid: String): Intent {
            return Intent(context, AppboxCouponDetailActivity::class.java)
                    .putExtra(KEY_COUPON_UUID, uuid)
        }
    }

    /**
     * Resolved on first use; an intent without the extra throws IllegalArgumentException at that
     * point.
     */
    val couponUuid: String by lazy {
        intent.getStringExtra(KEY_COUPON_UUID) ?: throw IllegalArgumentException("クーポンIDを指定してください")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_coupon_detail_activity)
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.appbox_coupon_detail_main_fragment, AppboxCouponDetailFragment.newInstance(couponUuid))
            commit()
        }
    }
}
