/*
 * Shows a grid of coupons fetched from the coupon client, or an empty-state layout when the list
 * comes back empty. Once the view exists, onViewCreated stores the root view and triggerRequest
 * asks for the first page with the configured sort, passing this fragment as the callback.
 * onComplete and onError move to the UI thread and drop the result if the fragment has lost its
 * context. Tapping a coupon records its id and opens the detail screen. On return, that one
 * coupon's favorite status is rechecked and pushed into the grid, while favorite toggles in the
 * grid are forwarded to the favorite client.
 */
package jp.quavalor.appbox.coupon.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.coupon.R
import jp.quavalor.appbox.coupon.sdk.AppboxCouponClient
import jp.quavalor.appbox.coupon.sdk.AppboxCouponFavoriteClient
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse
import jp.quavalor.appbox.coupon.ui.AppboxCouponUiManager
import jp.quavalor.appbox.coupon.ui.view.AppboxCouponSectionGridLayout

open class AppboxCouponSectionFragment : Fragment(),
                                         AppboxAsyncCallback<AppboxCouponListResponse> {

    companion object {
        const val KEY_ITEM_COUNT = "KEY_ITEM_COUNT"
        const val KEY_COLUMN_COUNT = "KEY_COLUMN_COUNT"

        @JvmStatic
        fun newInstance(
            itemCount: Int,
            columnCount: Int
        ): AppboxCouponSectionFragment {
            // Both counts go into the arguments bundle, which the lazy itemCount and columnCount
            // properties read on first access.
            return AppboxCouponSectionFragment().apply {
                Bundle().also {
                    it.putInt(KEY_ITEM_COUNT, itemCount)
                    it.putInt(KEY_COLUMN_COUNT, columnCount)
                }.also {
                    arguments = it
                }
            }
        }
    }

    lateinit var rootView: View

    /**
     * Resolved once, from a string resource, on first access, so it needs the fragment to be
     * attached to a context.
     */
    val sort: AppboxCouponClient.SortEnum by lazy {
        val defaultSort = requireContext().resources.getString(R.string.appbox_coupon_list_default_sort)
        AppboxCouponClient.SortEnum.valueOfOrDefault(defaultSort)
    }

    val itemCount: Int by lazy {
        // The exception is thrown only when there is no arguments bundle at all; if the bundle
        // lacks the key, Bundle.getInt yields 0. The same holds for columnCount.
        arguments?.getInt(KEY_ITEM_COUNT) ?: throw IllegalArgumentException("アイテム数を指定してください")
    }

    val columnCount: Int by lazy {
        arguments?.getInt(KEY_COLUMN_COUNT) ?: throw IllegalArgumentException("カラム数を指定してください")
    }

    val useFavoriteSdk: Boolean by lazy {
        AppboxCouponFavoriteClient.canUseFavoriteSdk(requireContext())
    }

    /**
     * Holds the uuid of the coupon whose detail screen was last opened, until checkFavoriteStatus
     * reads and clears it.
     */
    var selectedCouponId = ""

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appbox_coupon_section_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before triggerRequest, because the view properties read rootView on each
        // access and would throw if it were still unset.
        rootView = view

        triggerRequest()
    }

    /**
     * Registered while the fragment is being constructed, because registerForActivityResult must
     * be called before the fragment is started. The result code is ignored, so any return from the
     * detail screen triggers the recheck.
     */
    val startCouponDetailForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onReturnFromDetail()
    }

    override fun onComplete(couponListResponse: AppboxCouponListResponse) {
        // UIスレッドで処理
        AppboxCoreUtil.runOnUiThread {
            // A missing context means the fragment is no longer attached, so the response is
            // dropped rather than touching views.
            if (context == null) {
                return@runOnUiThread
            }

            showCouponSection(couponListResponse)
        }
    }

    override fun onError(appboxError: AppboxError) {
        AppboxCoreUtil.runOnUiThread {
            if (context == null) {
                return@runOnUiThread
            }

            showCouponErrorDialog(requireContext().getString(R.string.appbox_coupon_loading_error_message))
        }
    }

    open fun onReturnFromDetail() {
        // お気に入り状態判定
        checkFavoriteStatus()
    }

    /**
     * Each access looks the view up again under rootView; no reference is kept between calls.
     */
    val emptyResultsLayout: View get() = rootView.findViewById<View>(R.id.appbox_coupon_section_empty_layout)
    val gridLayout: AppboxCouponSectionGridLayout get() = rootView.findViewById<AppboxCouponSectionGridLayout>(R.id.appbox_coupon_section_grid_layout)

    open fun showCouponSection(couponListResponse: AppboxCouponListResponse) {
        // For an empty list, only the empty layout is shown and the grid is left as it is.
        if (couponListResponse.couponList.isEmpty()) {
            // データがない場合、空のレイアウトを表示
            emptyResultsLayout.visibility = View.VISIBLE
        }
        else {
            gridLayout.apply {
                onFavoriteChangedEvent = { coupon, favorite ->
                    onFavoriteChanged(coupon, favorite)
                }
                onClickItem = { coupon ->
                    // クーポン詳細画面を表示
                    showCouponDetail(coupon)
                }
                couponColumnSize = this@AppboxCouponSectionFragment.columnCount
                // Only the first itemCount coupons are shown: with 10 coupons and itemCount 6, the
                // grid gets 6; with 4 coupons, it gets all 4. The callbacks and column size are
                // set before the items.
                setItems(couponListResponse.couponList.take(itemCount))
            }
        }
    }

    open fun showCouponErrorDialog(errorMessage: String) {
        activity?.runOnUiThread {
            AppboxCouponListFragment.AppboxCouponErrorDialogFragment.newInstance(errorMessage)
                .show(parentFragmentManager, "appbox_coupon_error")
        }
    }

    open fun triggerRequest() {
        // Hides any empty state left from an earlier response before a new request starts.
        emptyResultsLayout.visibility = View.GONE

        AppboxCouponClient.getCouponList(
            requireContext(),
            sort,
            1,
            null,
            this
        )
    }

    open fun showCouponDetail(coupon: AppboxCoupon) {
        selectedCouponId = coupon.uuid
        startCouponDetailForResult.launch(
            AppboxCouponUiManager.getDetailViewIntent(requireContext(), coupon.uuid)
        )
    }

    open fun checkFavoriteStatus() {
        // Without the favorite SDK, no check is made and selectedCouponId is left unchanged.
        if (!useFavoriteSdk) {
            return
        }

        // 選択中のクーポンのお気に入り状態をチェック
        val contentId = selectedCouponId
        selectedCouponId = ""
        AppboxCouponFavoriteClient.checkFavoriteStatus(
            requireContext(),
            contentId,
            object : AppboxAsyncCallback<Boolean> {
                override fun onComplete(result: Boolean) {
                    if (isDetached) {
                        return
                    }

                    AppboxCoreUtil.runOnUiThread {
                        gridLayout.updateFavoriteStatus(contentId, result)
                    }
                }

                // Errors are ignored, and the grid keeps its current favorite state.
                override fun onError(appboxError: AppboxError) {
                }
            }
        )
    }

    /**
     * Only forwards the toggle; no result from the favorite client is handled here.
     */
    open fun onFavoriteChanged(item: AppboxCoupon, isFavorite: Boolean) {
        if (isFavorite) {
            // お気に入りに追加
            AppboxCouponFavoriteClient.addFavorite(requireContext(), item)
        }
        else {
            // お気に入りから削除
            AppboxCouponFavoriteClient.deleteFavorite(requireContext(), item)
        }
    }
}
