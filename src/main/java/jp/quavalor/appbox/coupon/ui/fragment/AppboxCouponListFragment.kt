/*
 * Shows a paged coupon list under a sort header and refills it page by page as the user reaches
 * the end of the list. onViewCreated builds the adapters, adds the scroll listener and sends the
 * first request. triggerRequest calls AppboxCouponClient.getCouponList and passes on only the
 * reply to the newest request. On the UI thread, onComplete appends the visible coupons to
 * mCouponList, which the coupon adapter was given, and onError shows a dialog or a snackbar.
 * mPage, isLastPage and mIsLoading gate paging, and onChangeSort resets them through pageInit.
 * Coming back from the detail screen refreshes only the coupon that was opened.
 */
package jp.quavalor.appbox.coupon.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.AutoPagingRecyclerView
import jp.quavalor.appbox.coupon.R
import jp.quavalor.appbox.coupon.sdk.AppboxCouponClient
import jp.quavalor.appbox.coupon.sdk.AppboxCouponFavoriteClient
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponDetailResponse
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse
import jp.quavalor.appbox.coupon.sdk.ui.BaseAppboxCouponListFragment
import jp.quavalor.appbox.coupon.ui.AppboxCouponUiManager
import jp.quavalor.appbox.coupon.ui.adapter.AppboxCouponAdapter
import jp.quavalor.appbox.coupon.ui.adapter.AppboxCouponSortAdapter
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCoupon
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 * クーポンリスト画面
 */
open class AppboxCouponListFragment : BaseAppboxCouponListFragment(), AppboxAsyncCallback<AppboxCouponListResponse>, AutoPagingRecyclerView.OnPageEndListener {
    /**
     * COUPON_ID is the argument key for a coupon to scroll to once. triggerRequest maps
     * ORDER_BY_PRIORITY to priority descending and maps any other sort value to usable end date
     * ascending.
     */
    companion object {
        const val COUPON_ID = "APPBOX_COUPON_ID"
        const val ORDER_BY_PRIORITY = 0
    }

    lateinit var rootView: View
    lateinit var mRecyclerView: AutoPagingRecyclerView
    lateinit var mEmptyTextTextView: TextView
    var mSortAdapter: AppboxCouponSortAdapter? = null
    /**
     * Both adapters are built in initAdapter. The coupon adapter gets mCouponList itself, which
     * onComplete and onChangeSort change in place before they notify it.
     */
    var mCouponAdapter: AppboxCouponAdapter? = null
    /**
     * This is resolved from rootView on each read, so it must not be read before onViewCreated sets
     * rootView.
     */
    val progressBar: ProgressBar get() = rootView.findViewById<ProgressBar>(R.id.appbox_coupon_progressbar)
    /**
     * This is the page number sent to getCouponList. It goes up only after an accepted successful
     * reply, so after an error a retry asks for the same page.
     */
    var mPage = 1
    /**
     * This is set when a page comes back with no coupons at all, and from then on triggerRequest
     * does nothing until pageInit.
     */
    var isLastPage = false
    /**
     * It is true from triggerRequest until the accepted reply or error is handled. While it is
     * set, item clicks are ignored.
     */
    var mIsLoading = false
    // Counts the list requests, so the result of one that a sort change has replaced is dropped.
    var mRequestCount = 0
    var mSort = ORDER_BY_PRIORITY
    /**
     * This is read from the arguments in onViewCreated, and the scroll listener clears it after
     * its first use.
     */
    var mCouponId: String? = null
    /**
     * The snackbar stays until it is dismissed, which happens on the next accepted reply, whether
     * it succeeds or not.
     */
    var errorSnackBar: Snackbar? = null
    /**
     * Coupons build up here across pages, already filtered by getVisibleCoupons.
     */
    var mCouponList = ArrayList<AppboxCoupon>()
    /**
     * It is worked out on first read, and it needs an attached context because it calls
     * requireContext. initAdapter reads it first.
     */
    val useFavoriteSdk: Boolean by lazy {
        AppboxCouponFavoriteClient.canUseFavoriteSdk(requireContext())
    }

    // 詳細画面を起動したクーポンのID
    var selectedCouponId: String = ""

    // 詳細画面からの戻り値を受け取るルーチン
    val startCouponDetailForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The result code and data are ignored, so the refresh runs however the detail screen
            // was closed.
            onReturnFromDetail()
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.appbox_coupon_list_fragment, container, false)
        mRecyclerView = view.findViewById(R.id.appbox_coupon_recycler_view)
        mEmptyTextTextView = view.findViewById(R.id.appbox_coupon_empty)
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Reaching the page end calls onPageEnd, which just asks for the next page through
        // triggerRequest's guards.
        mRecyclerView.setOnPageEndListener(this)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mCouponId = arguments?.getString(COUPON_ID)
        // This must be set before triggerRequest, because progressBar reads rootView on each
        // use.
        rootView = view

        // The adapters are attached before the first request, so the response handlers have an
        // adapter to notify.
        initAdapter()
        setScrollListener()
        triggerRequest()
    }

    override fun onPageEnd() {
        triggerRequest()
    }

    override fun onResume() {
        super.onResume()
        AppboxTrackEventCoupon.listAppear(requireContext())
    }

    override fun onPause() {
        super.onPause()
        AppboxTrackEventCoupon.listDisappear(requireContext())
    }

    /**
     * couponUuid copies selectedCouponId because onReturnFromDetail clears the field right after
     * starting this asynchronous call. The callback uses the copy.
     */
    open fun checkFavoriteStatus() {
        if (!useFavoriteSdk) return
        val couponUuid = selectedCouponId
        AppboxCouponFavoriteClient.checkFavoriteStatus(requireContext(), couponUuid,
            object : AppboxAsyncCallback<Boolean> {
                override fun onComplete(favorite: Boolean) {
                    // The update runs on the UI thread and is skipped if the fragment has lost its
                    // context in the meantime.
                    AppboxCoreUtil.runOnUiThread {
                        // レスポンスを返すまでの間に画面が遷移している可能性があるので確認する
                        if (context == null) return@runOnUiThread
                        mCouponAdapter?.updateFavoriteStatus(couponUuid, favorite)
                    }
                }
                override fun onError(error: AppboxError) {
                    // お気に入り状態取得失敗時は更新しない
                }
            }
        )
    }

    /**
     * selectedCouponId is read at call time, before onReturnFromDetail clears it. A reply with no
     * coupon, or an error, leaves the row as it is.
     */
    open fun fetchLatestCouponUsableState() {
        AppboxCouponClient.getCouponDetail(requireContext(), selectedCouponId,
            object : AppboxAsyncCallback<AppboxCouponDetailResponse> {
                override fun onComplete(response: AppboxCouponDetailResponse) {
                    AppboxCoreUtil.runOnUiThread {
                        if (context == null) return@runOnUiThread
                        response.coupon?.let { mCouponAdapter?.updateCouponUsableState(it) }
                    }
                }
                override fun onError(error: AppboxError?) {
                    // 取得失敗時はリスト表示の状態を更新しない
                }
            }
        )
    }

    /**
     * The resource integer counts days and becomes milliseconds. For example, 3 gives 3 × 86400000
     * = 259200000 ms, which goes to each coupon's isVisibleCoupon check.
     */
    open fun getVisibleCoupons(context: Context, list: List<AppboxCoupon>): ArrayList<AppboxCoupon> {
        val usedDisplayPeriod =
            context.resources.getInteger(R.integer.appbox_coupon_used_display_period).toLong() * 86400000L
        return list.filter { it.isVisibleCoupon(usedDisplayPeriod) } as ArrayList<AppboxCoupon>
    }

    /**
     * The sort header is built with the current mSort. It comes before the coupons in the
     * ConcatAdapter, so recycler positions are offset from mCouponList indices.
     */
    open fun initAdapter() {
        mSortAdapter = AppboxCouponSortAdapter(requireContext(), mSort)
        mCouponAdapter = AppboxCouponAdapter(requireContext(), useFavoriteSdk, mCouponList)

        mSortAdapter?.setOnSortSelectListener(object : AppboxCouponSortAdapter.OnCouponSortListener {
            override fun onSortSelectListener(itemViewType: Int) {
                onChangeSort(itemViewType)
            }
        })

        mCouponAdapter?.setOnItemClickListener(object : AppboxCouponAdapter.OnCouponClickListener {
            override fun onItemClickListener(coupon: AppboxCoupon) {
                // 一覧を読み込み中の場合は何もせず抜ける
                if (mIsLoading) return

                callCouponDetail(coupon.uuid)
            }

            // The checkbox state is passed straight to the favorite client: add when it is checked
            // and delete when it is not.
            override fun onFavoriteCheckListener(coupon: AppboxCoupon, isFavorite: Boolean) {
                if (isFavorite) {
                    AppboxCouponFavoriteClient.addFavorite(this@AppboxCouponListFragment.requireContext(), coupon)
                } else {
                    AppboxCouponFavoriteClient.deleteFavorite(this@AppboxCouponListFragment.requireContext(), coupon)
                }
            }
        })

        val adapters = arrayOf(mSortAdapter, mCouponAdapter) as Array<RecyclerView.Adapter<RecyclerView.ViewHolder>>

        mRecyclerView.adapter = ConcatAdapter(*adapters)
    }

    /**
     * The id is stored so that onReturnFromDetail knows which coupon to refresh.
     */
    open fun callCouponDetail(selectedCouponId: String) {
        this.selectedCouponId = selectedCouponId
        startCouponDetailForResult.launch(
            AppboxCouponUiManager.getDetailViewIntent(requireContext(), selectedCouponId)
        )
    }

    /**
     * Both calls read selectedCouponId before it is reset here. Both run asynchronously.
     */
    open fun onReturnFromDetail() {
        checkFavoriteStatus()
        fetchLatestCouponUsableState()
        this.selectedCouponId = ""
    }

    @SuppressLint("notifyDataSetChanged")
    open fun onChangeSort(itemViewType: Int) {
        mSort = itemViewType
        // pageInit also clears mIsLoading, so the new sort's first page is requested even while an
        // older request is still in flight; that older request's result is then dropped.
        pageInit()
        // pageInit does not touch the list, so it is emptied here. The full notify removes every
        // old row before the first page of the new sort arrives.
        mCouponList.clear()
        mCouponAdapter?.notifyDataSetChanged()
        triggerRequest()
    }

    /**
     * Only the reply to the newest request reaches here. For example, with 20 coupons already
     * shown, a page of 10 that has 3 hidden appends 7, notifies the range starting at 20 with size
     * 7, and moves mPage from 2 to 3.
     */
    override fun onComplete(response: AppboxCouponListResponse) {
        AppboxCoreUtil.runOnUiThread {
            // レスポンスを返すまでの間に画面が遷移している可能性があるので確認する
            if (context == null) {
                return@runOnUiThread
            }
            errorSnackBar?.dismiss()
            progressBar.visibility = View.GONE
            mIsLoading = false

            // On a failed status, a dialog is shown and mPage stays the same, so the next trigger
            // asks for the same page again.
            if (!response.isStatusOk()) {
                showCouponErrorDialog(response.detail)
                return@runOnUiThread
            }

            // クーポンが無い場合は最後のページに到達したとみなす
            if (response.couponList.isEmpty()) {
                // Filtering can leave nothing visible from a page that was not empty. In that case
                // paging goes on, because only an empty server page ends it.
                isLastPage = true
            }

            val visibleCouponList = getVisibleCoupons(requireContext(), response.couponList)
            // The index is taken before addAll so that the inserted range starts at the first new
            // row.
            val lastIndex = mCouponList.size
            mCouponList.addAll(visibleCouponList)

            mSortAdapter?.updateSortPosition(mSort)
            mCouponAdapter?.notifyItemRangeInserted(lastIndex, visibleCouponList.size)
            switchLayout()
            mPage++
        }
    }

    /**
     * With no rows yet, the empty text and a dialog are shown. Otherwise a snackbar keeps the rows
     * on screen and offers a reload, which calls triggerRequest for the same mPage.
     */
    override fun onError(error: AppboxError) {
        AppboxCoreUtil.runOnUiThread {
            // レスポンスを返すまでの間に画面が遷移している可能性があるので確認する
            if (context == null) {
                return@runOnUiThread
            }
            progressBar.visibility = View.GONE
            mIsLoading = false

            // リストにデータが無い場合はダイアログを表示
            if (mCouponList.isEmpty()) {
                switchLayout()
                showCouponErrorDialog(error.detail)
            } else {
                // リストにデータがある場合はスナックバーを表示
                val message = when {
                    error.detail.isNullOrEmpty() -> getString(R.string.appbox_coupon_loading_error)
                    else -> error.detail
                }
                errorSnackBar = Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE)
                errorSnackBar?.setAction(R.string.appbox_coupon_reload) { view ->
                    EventAction.setLambdaAction(arrayOf(this, view))
                    triggerRequest()
                }
                errorSnackBar?.show()
            }
        }
    }

    /**
     * An empty or null detail falls back to the default message. The dialog is posted through the
     * activity, so nothing is shown if the fragment has no activity.
     */
    open fun showCouponErrorDialog(detail: String?) {
        val errorText = if (detail.isNullOrEmpty()) {
            getString(R.string.appbox_coupon_loading_error_message)
        } else {
            detail
        }
        activity?.runOnUiThread {
            AppboxCouponErrorDialogFragment.newInstance(errorText)
                .show(parentFragmentManager, "appbox_coupon_error")
        }
    }

    /**
     * When the list sits at its top, the listener scrolls once toward the coupon named in the
     * arguments, looked up by uuid in mCouponList. For example, index 5 scrolls to recycler
     * position 7.
     */
    private fun setScrollListener() {
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!recyclerView.canScrollVertically(-1)) {
                    if (mCouponId.isNullOrBlank()) return
                    var mPosition = mCouponList.indexOfFirst { it.uuid == mCouponId }
                    // Not loaded yet: looked for again after the next layout.
                    if (mPosition < 0) return
                    // クーポンが表示されている位置まで移動
                    if (mPosition > 0) {
                        mRecyclerView.smoothScrollToPosition(mPosition + 2)
                    }
                    // 1回移動させたら元のクーポンIDは空にする
                    arguments?.putString(COUPON_ID, null)
                    mCouponId = null
                }
            }
        })
    }

    open fun switchLayout() {
        mRecyclerView.visibility = View.VISIBLE
        // The empty text depends on the filtered list, so it shows whenever no coupon is visible,
        // even if the server sent some.
        mEmptyTextTextView.visibility = if (mCouponList.size == 0) View.VISIBLE else View.GONE
    }

    /**
     * Each call takes a new request number. For example, if request 1 is in flight and a sort
     * change sends request 2, the reply to 1 fails the equality check and is dropped.
     */
    open fun triggerRequest() {
        // 読み込み中の場合と最後のページに到達している場合は何もしない
        if (mIsLoading || isLastPage) {
            return
        }

        // ソート順
        val sortDateEnum =
            if (mSort == ORDER_BY_PRIORITY) {
                AppboxCouponClient.SortEnum.PRIORITY_DESC
            } else {
                AppboxCouponClient.SortEnum.USABLE_END_DATE_ASC
            }

        progressBar.visibility = View.VISIBLE
        mIsLoading = true

        val request = ++mRequestCount
        AppboxCouponClient.getCouponList(requireContext(), sortDateEnum, mPage, null, object : AppboxAsyncCallback<AppboxCouponListResponse> {
            override fun onComplete(response: AppboxCouponListResponse) {
                if (request == mRequestCount) this@AppboxCouponListFragment.onComplete(response)
            }

            override fun onError(error: AppboxError) {
                if (request == mRequestCount) this@AppboxCouponListFragment.onError(error)
            }
        })
    }

    /**
     * This resets only the paging counters and not mRequestCount, which must keep rising so that
     * older replies stay stale.
     */
    open fun pageInit() {
        mPage = 1
        isLastPage = false
        mIsLoading = false
    }

    /**
     * ダイアログ
     */
    class AppboxCouponErrorDialogFragment : DialogFragment() {
        /**
         * The message comes from the arguments, so it survives when the dialog is recreated. OK
         * only dismisses.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
            .apply {
                setMessage(arguments?.getString(ERROR_MESSAGE))
                setPositiveButton(android.R.string.ok) { _, _ -> dismiss()}
            }
            .create()

        companion object {
            const val ERROR_MESSAGE = "APPBOX_COUPON_ERROR"

            // It wraps the message in an argument bundle under ERROR_MESSAGE, which is read back
            // in onCreateDialog. A null message gives a dialog with no text.
            @JvmStatic
            fun newInstance(message: String?): AppboxCouponErrorDialogFragment =
                AppboxCouponErrorDialogFragment().apply {
                    // エラーメッセージを引数に設定する
                    val bundle = Bundle().apply {
                        putString(ERROR_MESSAGE, message)
                    }
                    arguments = bundle
                }
        }
    }
}
