package coupon

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.coupon.detail.CouponSectionFragment
import app.coupon.detail.CouponSectionSingleFragment
import jp.quavalor.appbox.coupon.ui.AppboxCouponUiNavigator
import jp.quavalor.ibox.sample.ui.appbox.coupon.CustomAppboxCouponDetailActivity

/*
 * クーポンに関する遷移処理を必要に応じて変更する場合は，このクラスに実装します．
 */
class CouponNavigator : AppboxCouponUiNavigator() {

    // クーポンのセクション表示
    override fun getCouponSectionFragment(itemCount: Int, columnCount: Int): Fragment =
        when (columnCount) {
            1 -> {
                val fragment = CouponSectionSingleFragment()
                val args = Bundle()
                args.putInt("KEY_ITEM_COUNT", itemCount)
                fragment.arguments = args
                fragment
            }
            else -> {
                val fragment = CouponSectionFragment()
                val args = Bundle()
                args.putInt("KEY_ITEM_COUNT", itemCount)
                args.putInt("KEY_COLUMN_COUNT", columnCount)
                fragment.arguments = args
                fragment
            }
        }

    // クーポンの詳細画面遷移
    override fun getCouponDetailIntent(context: Context, couponId: String): Intent =
        Intent(context, CustomAppboxCouponDetailActivity::class.java)
            .putExtra("KEY_COUPON_UUID", couponId)
}
