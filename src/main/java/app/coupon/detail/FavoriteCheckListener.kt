/*
 * Passes each change of the favorite check box to the fragment's onClickFavorite, with the
 * fragment's coupon as read at that moment.
 */
package app.coupon.detail

import android.widget.CompoundButton

internal class FavoriteCheckListener(private val owner: CouponDetailFragment) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        owner.onClickFavorite(owner.mCoupon, isChecked)
    }
}
