/*
 * Shows a coupon section from its own layout and passes almost all loading, favorite, detail and
 * lifecycle handling to the base section fragment. Fetch errors hide the whole section instead of
 * showing a message. The error-dialog hook shows the detail text as a short Toast rather than as a
 * dialog.
 */
package app.coupon.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponSectionFragment

class CouponSectionFragment : AppboxCouponSectionFragment() {

    override fun checkFavoriteStatus() {
        super.checkFavoriteStatus()
    }

    override fun onComplete(couponListResponse: AppboxCouponListResponse) {
        super.onComplete(couponListResponse)
    }

    /**
     * Fragmentとレイアウトを紐付ける
     * @param inflater xmlをjavaに変換するLayoutInflater
     * @param container 紐付き先のビューグループ
     * @param savedInstanceState Bundleで送られたデータ
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated without attaching it to the container; the fragment framework
        // attaches the returned view.
        return inflater.inflate(R.layout.appbox_coupon_section_fragment, container, false)
    }

    /**
     * クーポンセクション取得失敗のエラーハンドリング
     */
    override fun onError(appboxError: AppboxError) {
        // onError may arrive off the main thread, so hiding the section is posted to the UI
        // thread. A null view, after the view is destroyed, is skipped.
        AppboxCoreUtil.runOnUiThread {
            view?.visibility = View.GONE
        }
    }

    override fun onFavoriteChanged(
        coupon: AppboxCoupon,
        isFavorite: Boolean
    ) = super.onFavoriteChanged(coupon, isFavorite)

    override fun onReturnFromDetail() {
        super.onReturnFromDetail()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * クーポン詳細画面へ遷移する。
     * @param coupon 対象クーポン
     */
    override fun showCouponDetail(coupon: AppboxCoupon) {
        super.showCouponDetail(coupon)
    }

    /**
     * クーポンセクションの取得に失敗した場合にエラー表示する。
     */
    override fun showCouponErrorDialog(detail: String) {
        // The Toast is posted through the activity, so nothing is shown when the fragment is not
        // attached.
        activity?.runOnUiThread {
            Toast.makeText(requireContext(), detail, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * クーポンセクションの表示処理
     */
    override fun showCouponSection(couponListResponse: AppboxCouponListResponse) =
        super.showCouponSection(couponListResponse)

    override fun triggerRequest() = super.triggerRequest()
}
