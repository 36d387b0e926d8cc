/*
 * Shows a scrolling list of stores that loads one page at a time, filtered by the keyword,
 * prefecture and city passed in the arguments. onViewCreated builds the views and starts the first
 * request. triggerRequest sends a page request. Its callback hands the response to onComplete or
 * onError, and those then call onLoadResponse or onLoadError. These methods share the paging
 * fields page, hasNextPage and isLoading. The list's page-end event requests the next page.
 * Tapping a store saves its id and opens its detail screen; on return, the fragment rechecks that
 * store's favorite state.
 */
package jp.quavalor.appbox.store.ui.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.AutoPagingRecyclerView
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStore
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.R
import jp.quavalor.appbox.store.sdk.AppboxStoreClient
import jp.quavalor.appbox.store.sdk.AppboxStoreFavoriteClient
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListApiParameters
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListResponse
import jp.quavalor.appbox.store.ui.AppboxStoreUiManager
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreListAdapter

open class AppboxStoreListFragment : Fragment(), AppboxAsyncCallback<AppboxStoreListResponse>, AutoPagingRecyclerView.OnPageEndListener {

    companion object {
        /**
         * These argument keys are read again by triggerRequest on every request, so every page
         * uses the same filters.
         */
        const val KEY_KEYWORD = "KEY_KEYWORD"
        const val KEY_PREFECTURE = "KEY_PREFECTURE"
        const val KEY_CITY = "KEY_CITY"
        const val KEY_PAGE = "PEY_PAGE"
        /**
         * These saved-state keys are written in onSaveInstanceState and read back in onCreate.
         */
        const val KEY_IS_LOADING = "KEY_IS_LOADING"
        const val KEY_HAS_NEXT_PAGE = "KEY_HAS_NEXT_PAGE"
        const val KEY_SELECTED_STORE_ID = "KEY_SELECTED_CONTENT_ID"
        const val KEY_EMPTY_RESULT_VISIBILITY = "KEY_EMPTY_RESULT_VISIBILITY"

        @JvmStatic
        fun newInstance(keyword: String?, prefecture: String?, city: String?) =
            AppboxStoreListFragment().also {
                it.arguments = Bundle().apply {
                    putString(KEY_KEYWORD, keyword)
                    putString(KEY_PREFECTURE, prefecture)
                    putString(KEY_CITY, city)
                }
            }
    }

    // region Properties

    lateinit var rootView: ViewGroup

    /**
     * Lazy, because requireContext only works once the fragment is attached; checkFavoriteStatus
     * is its only reader.
     */
    val useFavoriteSdk by lazy { AppboxStoreFavoriteClient.canUseFavoriteSdk(requireContext()) }

    /**
     * Read in onCreate. It serves both as the request limit and as the full-page test in
     * onLoadResponse.
     */
    var pageSize = 0
    /**
     * Counts non-empty pages received. The next offset is page * pageSize, so page 2 with pageSize
     * 20 requests offset 40.
     */
    var page = 0
    /**
     * True from request start until its callback runs; onPageEnd checks it so scrolling does not
     * start overlapping requests.
     */
    var isLoading = false
    /**
     * Once false, triggerRequest does nothing until executeNewSearch or onViewCreated sets it back
     * to true.
     */
    var hasNextPage = true
    /**
     * Zero means no store is waiting for a favorite recheck.
     */
    var selectedStoreId = 0
    /**
     * Each request increments this; a callback whose captured value no longer matches is dropped.
     */
    private var requestGeneration = 0

    // endregion

    // region Views

    lateinit var adapter: AppboxStoreListAdapter

    /**
     * These getters look the view up on every access, so they work only after onViewCreated has
     * set rootView.
     */
    val progressBar: ProgressBar get() = rootView.findViewById(R.id.appbox_store_progressbar)
    val errorLayout: ViewGroup get() = rootView.findViewById(R.id.appbox_store_error_layout)
    /**
     * Kept so that a later successful load can dismiss a snackbar that is still showing.
     */
    var errorSnackBar: Snackbar? = null
    val emptyResultTextView: TextView get() = rootView.findViewById(R.id.appbox_store_list_empty_result_text_view)
    /**
     * Only a restore value; initLayout applies it to the view.
     */
    var emptyResultTextViewVisibility = View.GONE

    // endregion

    // region Data

    val startStoreDetailForResult: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onReturnFromStoreDetail()
    }

    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageSize = requireContext().resources.getInteger(R.integer.appbox_store_list_search_limit)

        // Restores paging fields after recreation; list items are not saved, so they are fetched
        // again.
        savedInstanceState?.also {
            page = it.getInt(KEY_PAGE)
            isLoading = it.getBoolean(KEY_IS_LOADING)
            hasNextPage = it.getBoolean(KEY_HAS_NEXT_PAGE)
            selectedStoreId = it.getInt(KEY_SELECTED_STORE_ID)
            emptyResultTextViewVisibility = it.getInt(KEY_EMPTY_RESULT_VISIBILITY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.appbox_store_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view as ViewGroup
        initLayout()
        // Resets paging so the list refills from the first page, replacing the restored page and
        // hasNextPage values.
        if (adapter.itemCount == 0) {
            page = 0
            hasNextPage = true
            triggerRequest()
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with listDisappear in onPause, so tracking covers each time the list is on
        // screen.
        AppboxTrackEventStore.listAppear(requireContext())
    }

    override fun onPause() {
        super.onPause()
        AppboxTrackEventStore.listDisappear(requireContext())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_PAGE, page)
        outState.putBoolean(KEY_IS_LOADING, isLoading)
        outState.putBoolean(KEY_HAS_NEXT_PAGE, hasNextPage)
        outState.putInt(KEY_SELECTED_STORE_ID, selectedStoreId)
        // Saves the view's current visibility when a view exists, otherwise the field, because
        // requests and responses change the view directly. initLayout restores it from the field.
        outState.putInt(KEY_EMPTY_RESULT_VISIBILITY, if (::rootView.isInitialized) emptyResultTextView.visibility else emptyResultTextViewVisibility)
    }

    // endregion

    // region Event Handler

    open fun initLayout() {
        // Builds a new, empty adapter on each call; the decoration below uses the same adapter to
        // find the last position.
        adapter = AppboxStoreListAdapter(
            requireContext(),
            arrayListOf(),
            AppboxStoreFavoriteClient.canUseFavoriteSdk(requireContext()),
            ::onClickStore,
            ::onClickFavoriteIcon
        )

        rootView.findViewById<AutoPagingRecyclerView>(R.id.appbox_store_list_recyclerview).also {
            it.setOnPageEndListener(this)
            it.layoutManager = LinearLayoutManager(requireContext())
            it.addItemDecoration(
                ListItemDecoration(
                    adapter,
                    resources.getDimensionPixelSize(R.dimen.appbox_store_padding_l),
                    resources.getDimensionPixelSize(R.dimen.appbox_store_padding_l),
                    resources.getDimensionPixelSize(R.dimen.appbox_store_padding_xxl)
                )
            )
            it.adapter = adapter
            // Removes item animations when pages are appended or favorites updated.
            it.itemAnimator = null
        }

        // Restores the saved empty-message state now that the view exists.
        emptyResultTextView.visibility = emptyResultTextViewVisibility

        rootView.findViewById<SwipeRefreshLayout>(R.id.appbox_store_list_swipe_refresh_layout).also {
            it.setOnRefreshListener {
                // Hides the swipe spinner at once; triggerRequest shows the progress bar instead.
                it.isRefreshing = false
                executeNewSearch()
            }
        }

        // Retries the current page without clearing the list.
        rootView.findViewById<Button>(R.id.appbox_store_reload_button).setOnClickListener { view ->
            EventAction.setLambdaAction(arrayOf<Any?>(this, view))
            triggerRequest()
        }
    }

    open fun executeNewSearch() {
        // Resetting hasNextPage is required, because otherwise triggerRequest would return early
        // after a finished list.
        page = 0
        hasNextPage = true
        adapter.clear()
        triggerRequest()
    }

    open fun triggerRequest() {
        if (!hasNextPage) {
            return
        }

        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        // Hides the error and empty messages while a load is in flight.
        emptyResultTextView.visibility = View.GONE
        isLoading = true

        AppboxStoreListApiParameters().also {
            it.offset = page * pageSize
            it.limit = pageSize
            it.searchWord = arguments?.getString(KEY_KEYWORD)
            it.prefectureCode = arguments?.getString(KEY_PREFECTURE)
            it.cityCode = arguments?.getString(KEY_CITY)
            // Captured before the call. The increment also makes any older in-flight request
            // stale, so a late page-3 response that arrives after a swipe refresh is ignored.
            val generation = ++requestGeneration
            AppboxStoreClient.getStoreList(requireContext(), it, object : AppboxAsyncCallback<AppboxStoreListResponse> {
                override fun onComplete(successResponse: AppboxStoreListResponse) {
                    AppboxCoreUtil.runOnUiThread {
                        // The check runs on the UI thread, where requestGeneration is changed, so
                        // the comparison sees the current value.
                        if (generation == requestGeneration) {
                            this@AppboxStoreListFragment.onComplete(successResponse)
                        }
                    }
                }

                override fun onError(error: AppboxError?) {
                    AppboxCoreUtil.runOnUiThread {
                        if (generation == requestGeneration) {
                            this@AppboxStoreListFragment.onError(error)
                        }
                    }
                }
            })
        }
    }

    open fun checkFavoriteStatus() {
        if (!useFavoriteSdk) {
            return
        }

        // Copies the id and then clears the field, so the callback uses the id of the store that
        // was opened.
        val storeId = selectedStoreId
        selectedStoreId = 0
        AppboxStoreClient.checkFavoriteStatus(requireContext(), storeId, object :
            AppboxAsyncCallback<Boolean> {
            override fun onComplete(isFavorite: Boolean) {
                AppboxCoreUtil.runOnUiThread {
                    // Skips the update if the fragment has been detached before the answer
                    // arrives.
                    if (context == null) {
                        return@runOnUiThread
                    }
                    adapter.updateFavoriteStatus(storeId, isFavorite)
                }
            }

            // On failure, the icon keeps the state it had before.
            override fun onError(error: AppboxError) {
                // nop
            }
        })
    }

    // endregion

    // region Store Item Handler

    open fun onReturnFromStoreDetail() {
        checkFavoriteStatus()
    }

    open fun onClickStore(storeListData: AppboxStoreListData) {
        // Saved so onReturnFromStoreDetail knows which store to recheck.
        selectedStoreId = storeListData.id

        startStoreDetailForResult.launch(AppboxStoreUiManager.getDetailViewIntent(requireContext(), storeListData.id))
    }

    open fun onClickFavoriteIcon(storeListData: AppboxStoreListData, isFavorite: Boolean) {
        // isFavorite is the state the icon asks for; the add or delete result is not awaited.
        if (isFavorite) {
            AppboxStoreFavoriteClient.addFavorite(requireContext(), storeListData.id)
        } else {
            AppboxStoreFavoriteClient.deleteFavorite(requireContext(), storeListData.id)
        }
    }

    // endregion

    // region Api Callback

    override fun onComplete(successResponse: AppboxStoreListResponse) {
        AppboxCoreUtil.runOnUiThread {
            // A response that arrives after detach is dropped, because the view getters would
            // fail.
            if (context == null) {
                return@runOnUiThread
            }
            isLoading = false
            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE
            // Removes the snackbar from an earlier failed page load.
            errorSnackBar?.dismiss()
            onLoadResponse(successResponse)
        }
    }

    override fun onError(error: AppboxError?) {
        AppboxCoreUtil.runOnUiThread {
            if (context == null) {
                return@runOnUiThread
            }
            // The error layout is left alone here; onLoadError decides how to show the failure.
            isLoading = false
            progressBar.visibility = View.GONE
            onLoadError(error)
        }
    }

    open fun onLoadResponse(data: AppboxStoreListResponse) {
        // An empty first page shows the empty message, and an empty later page does not. In both
        // cases paging stops.
        if (data.appboxStoreList.storeList.size == 0) {
            if (page == 0) {
                emptyResultTextView.visibility = View.VISIBLE
            }
            hasNextPage = false
        } else {
            // Only a full page implies more data. With pageSize 20, a page of 20 items keeps
            // paging and a page of 13 stops it. If the last page is exactly full, one more request
            // comes back empty and reaches the branch above with page > 0.
            hasNextPage = data.appboxStoreList.storeList.size == pageSize
            // Incremented only for non-empty pages, so a retry after an error requests the same
            // offset.
            page++
            adapter.addAll(data.appboxStoreList.storeList)
        }
    }

    open fun onLoadError(error: AppboxError?) {
        // A failure on the first page shows the full error layout with its reload button. Later
        // failures show an indefinite snackbar over the items already loaded.
        if (page == 0) {
            errorLayout.visibility = View.VISIBLE
        } else {
            Snackbar.make(rootView, R.string.appbox_store_list_loading_error_message, Snackbar.LENGTH_INDEFINITE).also {
                it.setAction(R.string.appbox_store_reload) { view ->
                    EventAction.setLambdaAction(arrayOf<Any?>(this, view))
                    // Retries the same page, since page was not incremented.
                    triggerRequest()
                }
                errorSnackBar = it
                it.show()
            }
        }
    }

    /**
     * Ignores page-end events while a request is running.
     */
    override fun onPageEnd() {
        if (isLoading) {
            return
        }
        triggerRequest()
    }

    // endregion

    // region Inner Classes

    open class ListItemDecoration(
        open val adapter: RecyclerView.Adapter<*>,
        open val verticalMargin: Int,
        open val horizontalMargin: Int,
        open val firstTopOrEndBottomMargin: Int
    ) : RecyclerView.ItemDecoration() {

        /**
         * The first item gets firstTopOrEndBottomMargin above it, and the last gets that margin
         * below it. Every other item gets only verticalMargin on top, so the gap between items
         * equals verticalMargin.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // With a single item, position 0 takes the first branch, so that item gets no bottom
            // margin.
            val position = parent.getChildAdapterPosition(view)
            when (position) {
                0 -> {
                    outRect.bottom = 0
                    outRect.top = firstTopOrEndBottomMargin
                }
                adapter.itemCount - 1 -> {
                    outRect.bottom = firstTopOrEndBottomMargin
                    outRect.top = verticalMargin
                }
                else -> {
                    outRect.bottom = 0
                    outRect.top = verticalMargin
                }
            }
            // Every item gets the same horizontal margin on both sides.
            outRect.left = horizontalMargin
            outRect.right = horizontalMargin
        }
    }

    // endregion
}
