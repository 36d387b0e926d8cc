package app.checked

import android.widget.CompoundButton

import com.google.android.material.chip.Chip

import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogDetailNormalFragment
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponDetailFragment
import jp.quavalor.appbox.membercard.ui.fragment.AppboxMembercardMainFragment

import app.catalog.detail.NormalCatalogFragment
import app.membercard.MembercardFragment2

/** Dispatches a checked-state change to one of several targets, selected by [kind]. */
class CheckedChangeListener(
    val kind: Int,
    val target: Any
) : CompoundButton.OnCheckedChangeListener {
    /**
     * The target must match the type cast for its kind, or a ClassCastException is thrown. Every
     * kind above 4 goes to MembercardFragment2, which receives only the checked state.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> (target as Chip).i?.onCheckedChanged(buttonView, isChecked)
            1 -> AppboxCatalogDetailNormalFragment.b(
                target as AppboxCatalogDetailNormalFragment,
                buttonView,
                isChecked
            )
            2 -> AppboxCouponDetailFragment.l(target as AppboxCouponDetailFragment, buttonView, isChecked)
            3 -> AppboxMembercardMainFragment.b(
                target as AppboxMembercardMainFragment,
                buttonView,
                isChecked
            )
            // After the cast, target is smart-cast, so the same instance supplies the response.
            // The button itself is not passed on.
            4 -> (target as NormalCatalogFragment).onClickFavorite(
                target.getCatalogDetailResponse(),
                isChecked
            )
            else -> MembercardFragment2.handleCheckedChange(target as MembercardFragment2, isChecked)
        }
    }
}
