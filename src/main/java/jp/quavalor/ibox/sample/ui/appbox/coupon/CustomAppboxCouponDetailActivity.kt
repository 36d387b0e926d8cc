/*
 * Opens the coupon detail screen with its own layout and swaps in a CouponDetailFragment. The
 * fragment receives the base activity's couponUuid as the APPBOX_COUPON_ID argument.
 */
package jp.quavalor.ibox.sample.ui.appbox.coupon

import android.os.Bundle

import androidx.fragment.app.Fragment

import app.coupon.detail.CouponDetailFragment
import jp.co.ma_go.R
import jp.quavalor.appbox.coupon.ui.AppboxCouponDetailActivity

/**
 * クーポンの詳細画面の表示用のクラス
 */
class CustomAppboxCouponDetailActivity : AppboxCouponDetailActivity() {

    companion object {
    }

    /**
     * onCreate時の処理
     * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.appbox_coupon_detail_activity)

        // The container id must exist in appbox_coupon_detail_activity, which is set just above,
        // before the committed transaction runs.
        supportFragmentManager.beginTransaction().apply {
            val fragment: Fragment = CouponDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("APPBOX_COUPON_ID", couponUuid)
                }
            }
            // Replaces the base screen's AppboxCouponDetailFragment, which super.onCreate adds.
            replace(R.id.appbox_coupon_detail_main_fragment, fragment)
        }.commit()
    }
}
