/*
 * Builds the coupon detail intent and the fragment for a coupon section; both methods are open so
 * a subclass can return other screens.
 */
package jp.quavalor.appbox.coupon.ui

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponSectionFragment
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponSectionSingleFragment

open class AppboxCouponUiNavigator {
    open fun getCouponDetailIntent(
            context: Context,
            couponId: String
    ): Intent {
        return AppboxCouponDetailActivity.createIntent(context, couponId)
    }

    open fun getCouponSectionFragment(sectionId: Int, orientation: Int): Fragment {
        // Orientation 1 gets the single fragment, which takes only the section id; any other value
        // is passed through.
        return when (orientation) {
            1 -> AppboxCouponSectionSingleFragment.newInstance(sectionId)
            else -> AppboxCouponSectionFragment.newInstance(sectionId, orientation)
        }
    }
}
