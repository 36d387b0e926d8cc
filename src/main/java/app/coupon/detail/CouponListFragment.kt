/*
 * Shows a paged coupon list in a RecyclerView, with the sort header adapter placed ahead of the
 * coupon adapter in one ConcatAdapter. onViewCreated reads an optional target coupon id, builds
 * both adapters, adds a scroll listener and starts the first request. Results come back through
 * onComplete or onError, which move to the UI thread. Good pages are filtered and appended to
 * mCouponList, the list shared with the base class and the coupon adapter. A failure while the
 * list is empty, or a response whose status is not OK, opens ErrorDialogFragment, and its OK
 * button closes the activity.
 */
package app.coupon.detail

import app.coupon.list.CouponListAdapter
import app.coupon.list.CouponSortAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.coupon.sdk.AppboxCouponFavoriteClient
import jp.quavalor.appbox.coupon.sdk.model.AppboxCoupon
import jp.quavalor.appbox.coupon.sdk.model.AppboxCouponListResponse
import jp.quavalor.appbox.coupon.ui.fragment.AppboxCouponListFragment
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 * クーポン一覧を表示するFragment実装クラス
 */
class CouponListFragment : AppboxCouponListFragment() {

    /**
     * Shows the message stored under "APPBOX_COUPON_ERROR" by showCouponErrorDialog; pressing OK
     * finishes the host activity instead of only closing the dialog.
     */
    class ErrorDialogFragment : DialogFragment() {

        /**
         * 引数で渡されたエラーメッセージを表示するダイアログを作成する。
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(requireContext())
            builder
                .setMessage(arguments?.getString("APPBOX_COUPON_ERROR"))
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    EventAction.setLambdaAction(arrayOf(this, dialog, which))
                    // If the dialog is no longer attached to an activity, activity is null and the
                    // tap only dismisses the dialog.
                    activity?.finish()
                }
            return builder.create()
        }
    }

    /**
     * ローディング失敗のSnackBar（一覧のデータが0件の場合ダイアログ）
     * @param e Error情報
     */
    private fun showLoadError(e: AppboxError) {
        // The callback is posted to the UI thread and may run after the fragment has lost its
        // context; in that case no UI work is done.
        if (context != null) {
            progressBar.visibility = View.GONE
            // Clearing the flag lets item taps through again, because onItemClickListener ignores
            // them while loading.
            mIsLoading = false
            //一覧が空の場合ダイアログ表示
            if (mCouponList.isEmpty()) {
                // This branch is reached only when nothing is listed, so the dialog replaces the
                // empty screen and its OK button closes the activity.
                super.switchLayout()
                showCouponErrorDialog(e.detail)
            } else {
                // The Snackbar stays until it is dismissed. The next successful or failed response
                // in showLoadedCoupons dismisses it, and its action calls onReloadClick, which
                // requests the same data again.
                errorSnackBar = Snackbar.make(
                    rootView,
                    R.string.appbox_coupon_loading_error,
                    Snackbar.LENGTH_INDEFINITE
                ).also {
                    it.setAction(R.string.appbox_coupon_reload) { v -> onReloadClick(v) }
                }
                errorSnackBar?.show()
            }
        }
    }

    /**
     * 一覧取得完了時の処理（ステータスがOKでない場合ダイアログ）
     * @param couponListResponse APIからのレスポンスデータ
     */
    private fun showLoadedCoupons(couponListResponse: AppboxCouponListResponse) {
        if (context != null) {
            //表示されているSnackBarを消す
            errorSnackBar?.dismiss()
            progressBar.visibility = View.GONE
            mIsLoading = false
            // On a non-OK status, mCouponList, isLastPage and mPage are left unchanged, so the
            // same page can be requested again.
            if (!couponListResponse.isStatusOk) {
                //ステータスがOKでない場合、ダイアログ表示
                showCouponErrorDialog(couponListResponse.detail)
            } else {
                // An empty page marks the end of paging. The steps below still run: no rows are
                // added and mPage still advances.
                if (couponListResponse.couponList.isEmpty()) {
                    isLastPage = true
                }
                // Filtering happens before counting. For example, if 20 coupons are listed and the
                // server returns 10 of which 3 are hidden, the 7 kept coupons are appended and
                // reported as inserted at positions 20 to 26 of the coupon adapter.
                val couponList = getVisibleCoupons(requireContext(), couponListResponse.couponList)
                val position = mCouponList.size
                mCouponList.addAll(couponList)
                mSortAdapter?.updateSortPosition(mSort)
                mCouponAdapter?.notifyItemRangeInserted(position, couponList.size)
                super.switchLayout()
                // The page counter advances only after an OK response, so a failed page is fetched
                // again rather than skipped.
                mPage++
            }
        }
    }

    /**
     * SnackBarボタンタップ時メソッド、一覧の再取得
     * @param v SnackBarボタンのView
     */
    private fun onReloadClick(v: View) {
        EventAction.setLambdaAction(arrayOf(this, v))
        // The reload starts through the base request method, and its result returns through
        // onComplete or onError like any other page.
        super.triggerRequest()
    }

    /**
     * ソート用とクーポン一覧用のアダプタを設定する。
     */
    override fun initAdapter() {
        // The coupon adapter is given mCouponList, the list that showLoadedCoupons appends to and
        // then reports through notifyItemRangeInserted.
        mSortAdapter = CouponSortAdapter(requireContext(), mSort)
        mCouponAdapter = CouponListAdapter(requireContext(), useFavoriteSdk, mCouponList)
        (mSortAdapter as CouponSortAdapter).mCustomListener = object : CouponSortAdapter.SortListener {
            override fun onSortSelectListener(position: Int) {
                // Sort selections from the header go to onChangeSort with the selected position.
                onChangeSort(position)
            }
        }
        (mCouponAdapter as CouponListAdapter).mCustomListener = object : CouponListAdapter.CouponListener {

            /**
             * クーポンリストのアイテムクリックリスナー
             * アイテムのクーポンIDを引き渡し詳細画面へ遷移する。
             * @param coupon クーポン
             */
            override fun onItemClickListener(coupon: AppboxCoupon) {
                // Taps are ignored while a page is loading.
                if (mIsLoading) {
                    return
                }
                callCouponDetail(coupon.uuid)
            }

            override fun onFavoriteCheckListener(coupon: AppboxCoupon, isFavorite: Boolean) {
                // A favorite toggle calls the favorite client directly: it adds the coupon when
                // checked and deletes it when unchecked.
                if (isFavorite) {
                    AppboxCouponFavoriteClient.addFavorite(requireContext(), coupon)
                } else {
                    AppboxCouponFavoriteClient.deleteFavorite(requireContext(), coupon)
                }
            }
        }
        // The sort adapter comes first, so coupon rows sit after the header rows in the
        // RecyclerView. The scroll offset in setScrollListener relies on this order.
        mRecyclerView.adapter = ConcatAdapter(mSortAdapter, mCouponAdapter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.appbox_coupon_list_fragment, container, false)
        // mRecyclerView must be assigned here, before onViewCreated runs initAdapter and
        // setScrollListener on it.
        mRecyclerView = view.findViewById(R.id.appbox_coupon_recycler_view)
        mEmptyTextTextView = view.findViewById(R.id.appbox_coupon_empty)
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        mRecyclerView.setOnPageEndListener(this)
        return view
    }

    /**
     * rootViewを設定し、一覧の初期化と取得リクエストを行う。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The target id is read before the scroll listener is added, because the listener checks
        // it on every scroll.
        mCouponId = arguments?.getString("APPBOX_COUPON_ID")
        rootView = view
        initAdapter()
        setScrollListener()
        // The request comes last, once the adapters and the listener exist, because its response
        // appends rows and notifies the coupon adapter.
        super.triggerRequest()
    }

    override fun callCouponDetail(couponId: String) {
        super.callCouponDetail(couponId)
    }

    override fun checkFavoriteStatus() {
        super.checkFavoriteStatus()
    }

    override fun fetchLatestCouponUsableState() = super.fetchLatestCouponUsableState()

    /**
     * 指定された期間を過ぎた使用済みクーポンを除外したクーポン一覧を返す。
     * @param context 呼び出し元のコンテキスト
     * @param couponList クーポン一覧
     * @return 表示対象となるクーポン一覧
     */
    override fun getVisibleCoupons(
        context: Context,
        couponList: List<AppboxCoupon>
    ): ArrayList<AppboxCoupon> {
        // 表示期間（日数）をミリ秒に換算する
        val usedCouponExpiredMin = context.resources.getInteger(R.integer.appbox_coupon_used_display_period) * 86400000L
        // The resource value is a number of days. For example, 7 days gives 7 × 86,400,000 =
        // 604,800,000 ms. Coupons that pass isVisibleCoupon are kept in their original order.
        return ArrayList<AppboxCoupon>().apply {
            couponList.forEach { coupon ->
                if (coupon.isVisibleCoupon(usedCouponExpiredMin)) {
                    add(coupon)
                }
            }
        }
    }

    @SuppressLint("notifyDataSetChanged")
    override fun onChangeSort(position: Int) {
        super.onChangeSort(position)
    }

    override fun onComplete(response: AppboxCouponListResponse) {
        // The response may arrive on another thread, so view changes are posted to the UI thread.
        AppboxCoreUtil.runOnUiThread {
            showLoadedCoupons(response)
        }
    }

    /**
     * クーポン取得時にエラーだった場合のエラー処理
     * @param error Error情報
     */
    override fun onError(error: AppboxError) {
        AppboxCoreUtil.runOnUiThread {
            showLoadError(error)
        }
    }

    override fun onPageEnd() = super.onPageEnd()

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onReturnFromDetail() {
        super.onReturnFromDetail()
    }

    override fun pageInit() = super.pageInit()

    /**
     * 一覧の先頭に達した際、指定されたクーポンIDの位置までスクロールするリスナーを設定する。
     */
    fun setScrollListener() {
        val listener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is false only when the list is at its top.
                if (!recyclerView.canScrollVertically(-1)) {
                    if (mCouponId.isNullOrEmpty() || mCouponId.isNullOrBlank()) {
                        return
                    }
                    // If several coupons share the uuid, the first one is used.
                    val index = mCouponList.indexOfFirst { it.uuid == mCouponId }
                    // -1 means the coupon is not loaded yet: it is looked for again after the
                    // next layout.
                    if (index < 0) return
                    // Index 0 needs no scroll. The
                    // target is two rows past the coupon's index in mCouponList, with the sort
                    // rows placed ahead of the coupons.
                    if (index > 0) {
                        mRecyclerView.smoothScrollToPosition(index + 2)
                    }
                    // The id is cleared once found, so the jump happens at most
                    // once. Clearing the argument stops a recreated fragment from reading it
                    // again.
                    arguments?.putString("APPBOX_COUPON_ID", null)
                    mCouponId = null
                }
            }
        }
        mRecyclerView.addOnScrollListener(listener)
    }

    /**
     * 一覧の取得に失敗した場合にエラー表示する。
     */
    override fun showCouponErrorDialog(detail: String?) {
        // A null or empty detail falls back to the default loading-error message.
        val errorMessage = detail?.takeIf { it.isNotEmpty() } ?: getString(R.string.appbox_coupon_loading_error_message)
        activity?.runOnUiThread {
            // The message is passed as a fragment argument so that ErrorDialogFragment can read it
            // in onCreateDialog.
            ErrorDialogFragment().apply {
                arguments = Bundle().apply { putString("APPBOX_COUPON_ERROR", errorMessage) }
            }.show(parentFragmentManager, null)
        }
    }

    override fun switchLayout() = super.switchLayout()

    override fun triggerRequest() = super.triggerRequest()
}
