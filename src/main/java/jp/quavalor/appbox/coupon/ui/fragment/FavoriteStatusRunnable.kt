package jp.quavalor.appbox.coupon.ui.fragment

import androidx.fragment.app.Fragment

import app.coupon.detail.CouponSectionSingleFragment
import app.favorite.ui.FavoriteListFragment


class FavoriteStatusRunnable(
    private val target: Fragment,
    private val id: String,
    private val favorite: Boolean,
    private val type: Int
) : Runnable {

    override fun run() {
        // type で対象のフラグメントの種類を切り替える. Types 0 to 2 named handlers that exist
        // nowhere and fall to the else branch with the other types.
        when (type) {
            3 -> {
                val s = target as CouponSectionSingleFragment
                // A detached fragment has no context, so the update is skipped.
                s.context ?: return
                s.updateFavoriteStatus(id, favorite)
            }
            else -> {
                // Every type other than 3 lands here and needs a FavoriteListFragment.
                val f = target as FavoriteListFragment
                f.context ?: return
                f.favoriteListAdapter.updateFavoriteStatus(id, favorite)
            }
        }
    }

}
