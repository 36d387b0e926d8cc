/*
 * Shows up to itemCount coupons from the first page of the coupon list, ordered by a sort read
 * from resources, and lets the user open a coupon's detail screen or toggle its favorite state.
 * onViewCreated stores the root view and starts the request. This fragment is the callback, and
 * both results are moved to the UI thread and dropped if the fragment has no context. Opening a
 * detail records the coupon ID, so that on return only that item's favorite checkbox is re-read
 * from the favorite SDK and set.
 */
package jp.quavalor.appbox.coupon.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.children
import androidx.fragment.app.Fragment

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.coupon.R
import jp.quavalor.appbox.coupon.sdk.AppboxCouponClient
import jp.quavalor.appbox.coupon.sdk.AppboxCouponFavoriteClient
import jp.quavalor.appbox.coupon.sdk.AppboxCouponUtils
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse
import jp.quavalor.appbox.coupon.ui.AppboxCouponUiManager
import jp.quavalor.appbox.coupon.ui.view.AppboxCouponCommonTextView
import jp.quavalor.appbox.coupon.ui.view.AppboxCouponStateTextView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

open class AppboxCouponSectionSingleFragment : Fragment(), AppboxAsyncCallback<AppboxCouponListResponse> {

    /**
     * Resolved on first use through valueOfOrDefault from a string resource, so it needs an
     * attached context.
     */
    val sort by lazy {
        AppboxCouponClient.SortEnum.valueOfOrDefault(
            requireContext().resources.getString(R.string.appbox_coupon_list_default_sort)
        )
    }

    /**
     * Throws only when there are no arguments; a Bundle without the key gives getInt's default 0,
     * and take(0) then adds no items.
     */
    val itemCount by lazy {
        arguments?.getInt(KEY_ITEM_COUNT)
            ?: throw IllegalArgumentException("アイテム数を指定してください")
    }

    /**
     * Registered as a property initializer so it exists before the fragment is created; the result
     * code and data are ignored, and any return runs onReturnFromDetail.
     */
    val startCouponDetailForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onReturnFromDetail()
        }

    /**
     * Computed once and then reused; it controls both the checkbox visibility and whether
     * checkFavoriteStatus does anything.
     */
    val useFavoriteSdk by lazy {
        AppboxCouponFavoriteClient.canUseFavoriteSdk(requireContext())
    }

    // Reads rootView, so touching this before onViewCreated throws.
    val couponLayout get() = rootView.findViewById(R.id.appbox_coupon_section_container) as ViewGroup
    val emptyResultsLayout: View get() = rootView.findViewById<View>(R.id.appbox_coupon_section_empty_layout)

    lateinit var rootView: View
    // 詳細画面から戻ったときにお気に入り状態を確認するクーポンのID
    var selectedCouponId = ""
    /**
     * True only while updateFavoriteStatus sets a checkbox in code, so the listener's
     * onClickFavorite call is ignored.
     */
    var interceptFavoriteEvent = false

    companion object {
        const val KEY_ITEM_COUNT = "KEY_ITEM_COUNT"
        @JvmStatic
        fun newInstance(itemCount: Int) = AppboxCouponSectionSingleFragment()
            .apply { arguments = Bundle().apply { putInt(KEY_ITEM_COUNT, itemCount) } }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.appbox_coupon_section_single_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        // Called after rootView is assigned because triggerRequest touches emptyResultsLayout.
        triggerRequest()
    }

    open fun triggerRequest() {
        emptyResultsLayout.visibility = View.GONE
        // Hides the empty message first so a repeated request does not leave an old one showing;
        // this fragment receives onComplete or onError.
        AppboxCouponClient.getCouponList(requireContext(), sort, 1, null, this)
    }

    open fun getItemViewByContent(couponId: String): View? =
        couponLayout.children.lastOrNull { view -> (view.tag as AppboxCoupon?)?.uuid == couponId }

    open fun showCouponDetail(coupon: AppboxCoupon) {
        // Stored before launching so that the return callback knows which item to refresh.
        selectedCouponId = coupon.uuid
        startCouponDetailForResult.launch(AppboxCouponUiManager.getDetailViewIntent(
            requireContext(), coupon.uuid
        ))
    }

    open fun showCouponErrorDialog(message: String?) {
        // If the fragment has no activity, no dialog is shown.
        activity?.runOnUiThread {
            AppboxCouponListFragment.AppboxCouponErrorDialogFragment.newInstance(message)
                .show(parentFragmentManager, "appbox_coupon_error")
        }
    }

    /**
     * 特定のアイテムに対して [AppboxCouponFavoriteClient.checkFavoriteStatus] を実行し、
     * お気に入り状態をUIに反映させる
     */
    open fun checkFavoriteStatus() {
        if (!useFavoriteSdk) return

        // Reads the ID and clears it before the asynchronous call, so a later return without a new
        // selection does not reuse it.
        val couponId = selectedCouponId.also { selectedCouponId = "" }
        AppboxCouponFavoriteClient.checkFavoriteStatus(
            requireContext(),
            couponId,
            object : AppboxAsyncCallback<Boolean> {
                override fun onComplete(result: Boolean) {
                    AppboxCoreUtil.runOnUiThread {
                        context ?: return@runOnUiThread
                        updateFavoriteStatus(couponId, result)
                    }
                }
                // Errors leave the checkbox as it is.
                override fun onError(e: AppboxError) {}
            }
        )
    }

    open fun onClickFavorite(coupon: AppboxCoupon, isChecked: Boolean) {
        // Skips the SDK call when the change came from updateFavoriteStatus instead of the user.
        if (interceptFavoriteEvent) return
        if (isChecked) {
            AppboxCouponFavoriteClient.addFavorite(requireContext(), coupon)
        } else {
            AppboxCouponFavoriteClient.deleteFavorite(requireContext(), coupon)
        }
    }

    /** 受け取ったクーポンを表示する */
    open fun showCouponSection(response: AppboxCouponListResponse) {
        // A reload replaces the coupons shown before.
        couponLayout.removeAllViews()
        if (response.couponList.isEmpty()) {
            emptyResultsLayout.visibility = View.VISIBLE
            return
        }
        // With 5 coupons and itemCount 3, only the first three are added, in response order; if
        // itemCount exceeds the list size, every coupon is shown.
        response.couponList.take(itemCount).forEach { coupon ->
            couponLayout.addView(createItemView(couponLayout, coupon))
        }
    }

    open fun createItemView(parent: ViewGroup, coupon: AppboxCoupon) =
        layoutInflater.inflate(R.layout.appbox_coupon_item, parent, false).apply {
            AppboxCouponUtils.setThumbnail(
                requireContext(),
                findViewById(R.id.appbox_coupon_list_thumbnail),
                findViewById(R.id.appbox_coupon_list_no_thumbnail),
                coupon.thumbnail
            )
            findViewById<TextView>(R.id.appbox_coupon_list_name).text = coupon.name
            findViewById<TextView>(R.id.appbox_coupon_list_description).text = coupon.shortDescription
            findViewById<ViewGroup>(R.id.appbox_coupon_list_item)!!.alpha =
                AppboxCouponUtils.getUsedListAlpha(coupon.isUsedCoupon)
            findViewById<AppboxCouponStateTextView>(R.id.appbox_coupon_list_icon)
                .setCouponState(coupon)
            findViewById<AppboxCouponCommonTextView>(R.id.appbox_coupon_list_usable_end_date)
                .setCouponDateText(coupon)
            findViewById<AppboxCouponCommonTextView>(R.id.appbox_coupon_list_store)
                .setUsableStoreText(coupon)
            findViewById<CheckBox>(R.id.appbox_coupon_list_favorite).apply {
                // isChecked is set before the listener is attached, so setting the initial state
                // does not call onClickFavorite.
                if (useFavoriteSdk) {
                    isChecked = coupon.myFavorite
                    setOnCheckedChangeListener { _, isChecked ->
                        onClickFavorite(coupon, isChecked)
                    }
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
            setOnClickListener {
                // Passes the fragment, the coupon and the clicked view to EventAction before
                // opening the detail screen.
                EventAction.setLambdaAction(arrayOf<Any?>(this@AppboxCouponSectionSingleFragment, coupon, it))
                showCouponDetail(coupon)
            }
            // getItemViewByContent finds items through this tag.
            tag = coupon
        }

    open fun updateFavoriteStatus(couponId: String, isFavorite: Boolean) {
        getItemViewByContent(couponId)
            ?.findViewById<CheckBox>(R.id.appbox_coupon_list_favorite)
            ?.let {
                // CompoundButton calls its listener synchronously when the state changes, so the
                // flag must be raised before the assignment and lowered after it.
                interceptFavoriteEvent = true
                it.isChecked = isFavorite
                interceptFavoriteEvent = false
            }
    }

    open fun onReturnFromDetail() {
        checkFavoriteStatus()
    }

    override fun onComplete(response: AppboxCouponListResponse) {
        // The SDK callback may not arrive on the UI thread, and the fragment may have been
        // detached by then.
        AppboxCoreUtil.runOnUiThread {
            context ?: return@runOnUiThread
            showCouponSection(response)
        }
    }

    override fun onError(e: AppboxError) {
        AppboxCoreUtil.runOnUiThread {
            context ?: return@runOnUiThread
            showCouponErrorDialog(requireContext().getString(R.string.appbox_coupon_loading_error_message))
        }
    }

}
