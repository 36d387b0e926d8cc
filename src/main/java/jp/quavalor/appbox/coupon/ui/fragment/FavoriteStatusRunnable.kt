package jp.quavalor.appbox.coupon.ui.fragment

import androidx.fragment.app.Fragment

import app.coupon.detail.CouponSectionSingleFragment
import app.favorite.ui.FavoriteListFragment

import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteListFragment
import jp.quavalor.appbox.favorite.ui.fragment.`AppboxFavoriteListFragment$checkFavoriteStatus$1`

class FavoriteStatusRunnable(
    private val target: Fragment,
    private val id: String,
    private val favorite: Boolean,
    private val type: Int
) : Runnable {

    override fun run() {
        // type で対象のフラグメントの種類を切り替える
        when (type) {
            0 -> `AppboxCouponListFragment$checkFavoriteStatus$1`
                .updateFavoriteOnUi(target as AppboxCouponListFragment, id, favorite)
            1 ->
                `AppboxCouponSectionFragment$checkFavoriteStatus$1`
                    .updateFavoriteOnUi(target as AppboxCouponSectionFragment, id, favorite)
            2 ->
                `AppboxFavoriteListFragment$checkFavoriteStatus$1`
                    .dispatchFavoriteStatus(target as AppboxFavoriteListFragment, id, favorite)
            3 -> {
                val s = target as CouponSectionSingleFragment
                // A detached fragment has no context, so the update is skipped.
                s.context ?: return
                s.updateFavoriteStatus(id, favorite)
            }
            else -> {
                // Every type outside 0 to 3 lands here and needs a FavoriteListFragment.
                val f = target as FavoriteListFragment
                f.context ?: return
                f.favoriteListAdapter.updateFavoriteStatus(id, favorite)
            }
        }
    }

}
