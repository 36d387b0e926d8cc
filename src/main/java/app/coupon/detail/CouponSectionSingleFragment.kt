/*
 * Shows a single-coupon section whose item view is built here, including an optional favorite
 * checkbox. When favorites are enabled, checkFavoriteStatus asks the favorite client about
 * selectedCouponId. FavoriteCheckCallback then moves the answer to the UI thread and into
 * updateFavoriteStatus. updateFavoriteStatus finds the item view for that id and sets its checkbox
 * while interceptFavoriteEvent is raised. Fetch errors hide the section, and error details are
 * shown as a short Toast.
 */
package app.coupon.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.coupon.sdk.AppboxCouponFavoriteClient
import jp.quavalor.appbox.coupon.sdk.AppboxCouponUtils
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponSectionSingleFragment
import jp.quavalor.ibox.sample.ui.appbox.coupon.view.CustomAppboxCouponCommonTextView
import jp.quavalor.ibox.sample.ui.appbox.coupon.view.CustomAppboxCouponStateTextView

class CouponSectionSingleFragment : AppboxCouponSectionSingleFragment() {

    /**
     * Keeps the coupon id taken when the request was made, because checkFavoriteStatus clears
     * selectedCouponId before the answer arrives.
     */
    class FavoriteCheckCallback(private val id: String, private val fragment: CouponSectionSingleFragment) : AppboxAsyncCallback<Boolean> {
        override fun onComplete(result: Boolean?) {
            // Expects a non-null result; a null result throws here.
            val isFavorite = result as Boolean
            // The result may arrive off the main thread, so the checkbox update is posted to the
            // UI thread.
            AppboxCoreUtil.runOnUiThread {
                fragment.updateFavoriteStatus(id, isFavorite)
            }
        }

        /**
         * On error, the checkbox keeps the state it already shows.
         */
        override fun onError(appboxError: AppboxError) {
            //何もしない
        }
    }

    /**
     * お気に入り状態をAPI経由によるチェック
     */
    override fun checkFavoriteStatus() {
        // With favorites disabled, the checkbox is hidden in createItemView, so no request is
        // made.
        if(!useFavoriteSdk) {
            return
        }
        // The selection is read and then cleared before the request. Only the captured value
        // travels with the callback.
        val couponId = selectedCouponId
        selectedCouponId = ""
        AppboxCouponFavoriteClient.checkFavoriteStatus(
            requireContext(),
            couponId,
            FavoriteCheckCallback(couponId, this)
        )
    }

    /**
     * クーポンのアイテムViewを作成して返す。
     * @param container 紐付き先のビューグループ
     * @param coupon 単一クーポン
     */
    override fun createItemView(container: ViewGroup, coupon: AppboxCoupon): View {
        // One item view is inflated per coupon without attaching it; the caller adds it to the
        // container.
        val view = layoutInflater.inflate(R.layout.appbox_coupon_item, container, false)

        AppboxCouponUtils.setThumbnail(
            requireContext(),
            view.findViewById(R.id.appbox_coupon_list_thumbnail),
            view.findViewById(R.id.appbox_coupon_list_no_thumbnail),
            coupon.thumbnail)
        view.findViewById<TextView>(R.id.appbox_coupon_list_name).text = coupon.name
        view.findViewById<TextView>(R.id.appbox_coupon_list_description).text = coupon.shortDescription
        // 使用済み判定
        view.findViewById<ViewGroup>(R.id.appbox_coupon_list_item).alpha = AppboxCouponUtils.getUsedListAlpha(coupon.isUsedCoupon)
        // クーポンの状態を表示する
        view.findViewById<CustomAppboxCouponStateTextView>(R.id.appbox_coupon_list_icon).setCouponState(coupon)
        // 利用可能期間を一覧に表示する
        view.findViewById<CustomAppboxCouponCommonTextView>(R.id.appbox_coupon_list_usable_end_date).setCouponDateText(coupon)
        // 利用可能店舗を一覧に表示する
        view.findViewById<CustomAppboxCouponCommonTextView>(R.id.appbox_coupon_list_store).setUsableStoreText(coupon)

        // お気に入りFlgの設定
        view.findViewById<CheckBox>(R.id.appbox_coupon_list_favorite).apply {
            val flg: Int
            // isChecked is set before the listener is added, so showing the initial favorite state
            // does not call onClickFavorite. The checkbox is visible only when favorites are
            // enabled.
            if(useFavoriteSdk) {
                isChecked = coupon.myFavorite
                setOnCheckedChangeListener { _, isChecked -> onClickFavorite(coupon, isChecked) }
                flg = View.VISIBLE
            } else {
                flg = View.GONE
            }
            visibility = flg
        }

        // Tapping anywhere on the item opens the coupon detail through the base class.
        view.setOnClickListener { showCouponDetail(coupon) }
        // ビューのタグにクーポンを紐づける
        view.tag = coupon
        return view
    }

    /**
     * IDに対応する表示中のクーポンのViewを返す
     * @param id 対象のクーポンID
     */
    override fun getItemViewByContent(id: String): View? {
        return super.getItemViewByContent(id)
    }

    /**
     * お気に入りボタン押下処理
     * @param coupon 対象クーポン
     */
    override fun onClickFavorite(coupon: AppboxCoupon, isFavorite: Boolean) {
        super.onClickFavorite(coupon, isFavorite)
    }

    /**
     * 表示クーポンに対するAPIレスポンス取得
     */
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
        return inflater.inflate(R.layout.appbox_coupon_section_single_fragment, container, false)
    }

    /**
     * クーポン取得失敗のエラーハンドリング
     */
    override fun onError(appboxError: AppboxError) {
        AppboxCoreUtil.runOnUiThread {
            view?.visibility = View.GONE
        }
    }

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
    override fun showCouponErrorDialog(detail: String?) {
        activity?.runOnUiThread {
            Toast.makeText(requireContext(), detail, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * クーポンセクションの表示処理
     */
    override fun showCouponSection(couponListResponse: AppboxCouponListResponse) =
        super.showCouponSection(couponListResponse)

    override fun triggerRequest() {
        super.triggerRequest()
    }

    override fun updateFavoriteStatus(id: String, isFavorite: Boolean) {
        // A coupon with no displayed item view is skipped without any change.
        val view = getItemViewByContent(id)
        if (view != null) {
            val button = view.findViewById<CheckBox>(R.id.appbox_coupon_list_favorite)
            if (button != null) {
                // Setting isChecked calls the checkbox listener, and through it onClickFavorite,
                // before the next line runs. The flag is true only during that call, which lets
                // code reading it tell this change from a user tap.
                interceptFavoriteEvent = true
                button.isChecked = isFavorite
                interceptFavoriteEvent = false
            }
        }
    }
}
