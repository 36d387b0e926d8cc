/*
 * Shows one category's catalog goods as a paged list or two-column grid, with keyword search,
 * pull-to-refresh, favorite toggles and navigation to a detail screen. triggerRequest sends
 * page-sized requests with this fragment as the callback; onComplete and onError move to the UI
 * thread, clear isLoading and then either start a pending new search or pass the result to
 * onLoadResponse or onLoadError. The fields page, hasNextPage, isLoading and catalogList hold the
 * paging state and are saved to and restored from the instance state bundle. initLayout must run
 * before any request, because rootView and adapter are lateinit and the view getters read
 * rootView.
 */
package jp.quavalor.appbox.catalog.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import java.util.ArrayList

import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogClient
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogFavoriteClient
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsListResponse
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogListApiParameters
import jp.quavalor.appbox.catalog.ui.AppboxCatalogUiManager
import jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogListAdapter
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.AutoPagingRecyclerView
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCatalog
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 * カタログ一覧画面Fragment
 */
open class AppboxCatalogListFragment: Fragment(), AppboxAsyncCallback<AppboxCatalogGoodsListResponse>, SearchView.OnQueryTextListener, AutoPagingRecyclerView.OnPageEndListener {
    /**
     * Treats even adapter positions as the left column of a two-column grid. An item gets the full
     * space on its outer edge and half on its inner edge, so the gap between columns is also one
     * full space. With space = 16, a left item gets left 16 and right 8, and a right item gets
     * left 8 and right 16.
     */
    open class GridItemDecoration(val space: Int): RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val px = parent.getChildAdapterPosition(view)
            val isLeftColumn = px % 2 == 0
            outRect.bottom = space
            outRect.left = if (isLeftColumn) space else space / 2
            outRect.right = if (isLeftColumn) space / 2 else space
        }
    }

    /**
     * Gives every list row the same inset on both sides and a gap below it.
     */
    open class ListItemDecoration(val horizontalSpace: Int, val verticalSpace: Int): RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.bottom = verticalSpace
            outRect.left = horizontalSpace
            outRect.right = horizontalSpace
        }
    }

    /**
     * Holds the keys for the arguments and saved-state bundles, and the column count that selects
     * the grid layout.
     */
    companion object {
        const val KEY_PAGE = "PEY_PAGE"
        const val KEY_KEYWORD = "KEY_KEYWORD"
        const val KEY_IS_LOADING = "KEY_IS_LOADING"
        const val KEY_HAS_NEXT_PAGE = "KEY_HAS_NEXT_PAGE"
        const val KEY_CATEGORY_ID = "KEY_CATEGORY_ID"
        const val KEY_PAGE_SIZE = "KEY_PAGE_SIZE"
        const val KEY_SELECTED_CATALOG_ID = "KEY_SELECTED_CATALOG_ID"
        const val KEY_COLUMN_SIZE = "KEY_COLUMN_SIZE"
        const val KEY_CATALOG_LIST = "KEY_CATALOG_LIST"
        const val KEY_EMPTY_RESULT_VISIBILITY = "KEY_EMPTY_RESULT_VISIBILITY"
        const val COLUMN_SIZE_DOUBLE = 2

        /**
         * インスタンスの生成
         * @param categoryId カテゴリID
         * @param columnSize カラム数
         * @return インスタンス
         */
        @JvmStatic
        fun newInstance(categoryId: Int, columnSize: Int): AppboxCatalogListFragment {
            // Only the category id and column count go into the arguments. categoryId and
            // isParallelList read them later.
            val fragment = AppboxCatalogListFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_CATEGORY_ID, categoryId)
            bundle.putInt(KEY_COLUMN_SIZE, columnSize)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in onViewCreated. The view getters below look up views through it, so using them before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var rootView: ViewGroup
    /**
     * Number of pages loaded so far. triggerRequest uses it to compute the offset.
     */
    var page = 0
    /**
     * Updated on every text change. Empty text is stored as null, so no keyword is sent.
     */
    var inputKeyword: String? = null
    lateinit var adapter: AppboxCatalogListAdapter
    /**
     * Blocks overlapping requests in triggerRequest and defers new searches in executeNewSearch.
     */
    var isLoading = false
    /**
     * Throws only when there are no arguments. If arguments exist without the key, Bundle.getInt
     * returns 0.
     */
    val categoryId: Int by lazy {
        arguments?.getInt(KEY_CATEGORY_ID) ?: throw IllegalArgumentException("カテゴリーIDを指定してください")
    }
    /**
     * Looked up through rootView on every access rather than cached.
     */
    val progressBar: ProgressBar get() = rootView.findViewById(R.id.appbox_catalog_progressbar)
    val errorLayout: ViewGroup get() = rootView.findViewById(R.id.appbox_catalog_error_layout)
    /**
     * Shown only for errors after the first page, and dismissed by the next successful load.
     */
    var errorSnackBar: Snackbar? = null
    val emptyResultTextView: TextView get() = rootView.findViewById(R.id.appbox_catalog_list_empty_result_text_view)
    /**
     * Becomes false after an empty or short page, which stops further paging until
     * executeNewSearch resets it.
     */
    var hasNextPage = true
    /**
     * Read from resources on first use, so it needs an attached context.
     */
    val pageSize: Int by lazy { requireContext().resources.getInteger(R.integer.appbox_catalog_list_page_size) }
    /**
     * Goods id of the item whose detail screen was last opened. checkFavoriteStatus consumes it
     * and resets it to 0.
     */
    var selectedCatalogId = 0
    /**
     * Registered in a property initializer, so registration happens before the fragment is
     * created, as the Activity Result API requires. The result code is ignored, and any return
     * refreshes the favorite state.
     */
    val startCatalogDetailForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onReturnFromCatalogDetail()
    }
    /**
     * Mirrors what the adapter shows, so the items can be saved to the bundle and put into a new
     * adapter when the view is recreated.
     */
    var catalogList = ArrayList<AppboxCatalogGoods>()
    /**
     * Holds the restored visibility until initLayout applies it to the view.
     */
    var emptyResultTextViewVisibility = View.GONE
    /**
     * Set when a new search is requested during a load. Either load callback then starts the
     * search and drops the stale result.
     */
    private var restartSearchAfterLoad = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.appbox_catalog_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout's root must be a ViewGroup, or this cast throws.
        rootView = view as ViewGroup
        initLayout(view)
        // Fetches only when nothing was restored. If a saved empty result left hasNextPage false,
        // triggerRequest returns at once and the restored empty-result visibility stays in place.
        if (catalogList.isEmpty()) {
            triggerRequest()
        } else {
            // Also runs when only the view is recreated, because catalogList outlives the view.
            adapter.addAll(catalogList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt(KEY_PAGE)
            inputKeyword = savedInstanceState.getString(KEY_KEYWORD)
            // No request survives recreation, so loading always starts cleared.
            isLoading = false
            hasNextPage = savedInstanceState.getBoolean(KEY_HAS_NEXT_PAGE)
            selectedCatalogId = savedInstanceState.getInt(KEY_SELECTED_CATALOG_ID)
            // A missing list falls back to an empty one, so onViewCreated starts a fresh load.
            catalogList = savedInstanceState.getParcelableArrayList(KEY_CATALOG_LIST) ?: ArrayList()
            emptyResultTextViewVisibility = savedInstanceState.getInt(KEY_EMPTY_RESULT_VISIBILITY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_PAGE_SIZE, pageSize)
        outState.putInt(KEY_PAGE, page)
        outState.putString(KEY_KEYWORD, inputKeyword)
        outState.putBoolean(KEY_IS_LOADING, isLoading)
        outState.putBoolean(KEY_HAS_NEXT_PAGE, hasNextPage)
        outState.putInt(KEY_SELECTED_CATALOG_ID, selectedCatalogId)
        outState.putParcelableArrayList(KEY_CATALOG_LIST, catalogList)
        // This saves the view's current visibility when a view exists, otherwise the field, so the
        // state set by the last load survives recreation.
        outState.putInt(KEY_EMPTY_RESULT_VISIBILITY, if (::rootView.isInitialized) emptyResultTextView.visibility else emptyResultTextViewVisibility)
    }

    /**
     * 画面の初期化
     */
    open fun initLayout(view: View) {
        // The reload button sits in the first-page error layout. It retries the same page because
        // page was not advanced.
        rootView.findViewById<Button>(R.id.appbox_catalog_reload_button).setOnClickListener { v ->
            EventAction.setLambdaAction(arrayOf<Any?>(this, v))
            triggerRequest()
        }

        // The list calls onPageEnd when scrolled to its end, which drives paging.
        val autoPagingRecyclerView = view.findViewById<AutoPagingRecyclerView>(R.id.appbox_catalog_list_recyclerview)
        autoPagingRecyclerView.setOnPageEndListener(this)

        val layoutId = if (isParallelList()) {
            R.layout.appbox_catalog_list_item_parallel
        } else {
            R.layout.appbox_catalog_list_item
        }
        // The adapter starts empty and is filled by addAll. The favorite flag is checked once
        // here, when the view is built.
        adapter = AppboxCatalogListAdapter(
            requireContext(),
            ArrayList(),
            layoutId,
            AppboxCatalogFavoriteClient.canUseFavoriteSdk(requireContext()),
            this::onClickClickCatalogGoods,
            this::onClickFavorite
        )
        autoPagingRecyclerView.setAdapter(adapter)

        // Reapplies the restored empty-result state, since no load runs when items were restored.
        emptyResultTextView.visibility = emptyResultTextViewVisibility

        val itemDecoration = if (isParallelList()) {
            autoPagingRecyclerView.layoutManager = GridLayoutManager(requireContext(), COLUMN_SIZE_DOUBLE)
            val grivSpace = resources.getDimensionPixelSize(R.dimen.appbox_catalog_grid_layout_margin)
            GridItemDecoration(grivSpace)
        } else {
            autoPagingRecyclerView.layoutManager = LinearLayoutManager(requireContext())
            val horizontalSpace = resources.getDimensionPixelSize(R.dimen.appbox_catalog_padding_xl)
            val verticalSpace = resources.getDimensionPixelSize(R.dimen.appbox_catalog_list_layout_margin)
            ListItemDecoration(horizontalSpace, verticalSpace)
        }
        autoPagingRecyclerView.addItemDecoration(itemDecoration)

        val searchView = view.findViewById<SearchView>(R.id.appbox_catalog_list_search_view)
        searchView.setOnQueryTextListener(this)

        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.appbox_catalog_list_swipe_refresh_layout)
        // The refresh spinner is hidden at once. The fragment's own progress bar shows the new
        // search instead.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = false
            executeNewSearch()
        }
    }

    /**
     * カタログ一覧を取得する
     */
    open fun triggerRequest() {
        // Skips the request while one is running or after the last page. Duplicate page-end events
        // are filtered here.
        if (isLoading || !hasNextPage) {
            return
        }
        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        emptyResultTextView.visibility = View.GONE

        isLoading = true
        val param = AppboxCatalogListApiParameters()
        param.limit = pageSize
        // The offset is the number of items already loaded, for example pageSize 20 and page 2
        // give offset 40.
        param.offset = pageSize * page
        param.keyword = inputKeyword
        param.categoryIds = listOf(categoryId)
        AppboxCatalogClient.getCatalogGoodsList(requireContext(), param, this)
        val keyword = param.keyword
        // A search event is tracked for every request that has a keyword, including later pages of
        // the same search.
        if (!keyword.isNullOrEmpty()) {
            AppboxTrackEventCatalog.search(requireContext(), param.keyword)
        }
    }

    /**
     * カタログ一覧の取得が成功した時の処理
     */
    override fun onComplete(response: AppboxCatalogGoodsListResponse) {
        // The callback may arrive off the main thread, and the views must be touched on it.
        AppboxCoreUtil.runOnUiThread {
            // A detached fragment has no context, so the response is dropped without touching any
            // view.
            if (context == null) {
                return@runOnUiThread
            }
            isLoading = false
            // A search requested during this load replaces it, and this response is discarded.
            if (restartSearchAfterLoad) {
                restartSearchAfterLoad = false
                executeNewSearch()
                return@runOnUiThread
            }

            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE

            onLoadResponse(response)
        }
    }

    /**
     * カタログ一覧の取得が失敗した時の処理
     */
    override fun onError(error: AppboxError?) {
        AppboxCoreUtil.runOnUiThread {
            if (context == null) {
                return@runOnUiThread
            }
            isLoading = false
            if (restartSearchAfterLoad) {
                restartSearchAfterLoad = false
                executeNewSearch()
                return@runOnUiThread
            }

            progressBar.visibility = View.GONE
            onLoadError(error)
        }
    }

    /**
     * ロード成功時の処理
     */
    open fun onLoadResponse(response: AppboxCatalogGoodsListResponse) {
        errorSnackBar?.dismiss()

        // An empty page shows the empty text only when it is the first page. Later empty pages
        // just stop paging.
        val size = response.goods.size
        if (size == 0) {
            if (page == 0) {
                emptyResultTextView.visibility = View.VISIBLE
            }
            hasNextPage = false
            return
        }
        // A full page means more may exist. With pageSize 20, 20 items keep paging on and 13 stop
        // it. A total that is an exact multiple causes one more request, which returns 0 items
        // with page above 0, so no empty text appears.
        hasNextPage = size == pageSize
        page ++
        adapter.addAll(response.goods)
        // Kept in step with the adapter for saved state.
        catalogList.addAll(response.goods)
    }

    /**
     * ロード失敗時の処理
     */
    open fun onLoadError(error: AppboxError?) {
        // A first-page failure replaces the list with the error layout. Later failures keep the
        // loaded items and offer a retry through an indefinite snackbar.
        if (page == 0) {
            errorLayout.visibility = View.VISIBLE
        } else {
            errorSnackBar = Snackbar.make(rootView, R.string.appbox_catalog_loading_error, Snackbar.LENGTH_INDEFINITE).apply {
                setAction(R.string.appbox_catalog_reload) { v ->
                    EventAction.setLambdaAction(arrayOf<Any?>(this@AppboxCatalogListFragment, v))
                    triggerRequest()
                }
            }
            errorSnackBar?.show()
        }
    }

    /**
     * Paging relies on the guards in triggerRequest.
     */
    override fun onPageEnd() {
        triggerRequest()
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Reads inputKeyword, which onQueryTextChange set, rather than query. Fewer than two
        // characters returns false, which leaves the submit to the SearchView's default handling.
        if ((inputKeyword?.length ?: 0) < 2) {
            return false
        }
        executeNewSearch()
        return true
    }

    /**
     * The stored value is read by the next triggerRequest, whether paging, refresh or submit
     * starts it.
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        inputKeyword = if (newText.isNullOrEmpty()) {
            null
        } else {
            newText
        }
        return true
    }

    /**
     * 新しく検索を実行する
     */
    open fun executeNewSearch() {
        // Paging restarts from offset 0. The hasNextPage reset lets triggerRequest pass its guard
        // again.
        // A search during a running request starts once that request returns.
        if (isLoading) {
            restartSearchAfterLoad = true
            return
        }
        page = 0
        hasNextPage = true
        // The adapter and its mirror are cleared together, so saved state matches what is shown.
        adapter.clear()
        catalogList.clear()
        triggerRequest()
    }

    /**
     * 画面から遷移後に初期化処理
     */
    open fun onReturnFromCatalogDetail() {
        checkFavoriteStatus()
    }

    /**
     * お気に入り状態の更新
     */
    open fun checkFavoriteStatus() {
        // With no favorite SDK the adapter shows no favorites, so there is nothing to refresh.
        if (!AppboxCatalogFavoriteClient.canUseFavoriteSdk(requireContext())) {
            return
        }
        // The id is copied so the callback updates the item that was opened. The field is cleared
        // right away so a later return does not reuse it.
        val currentCatalogId = selectedCatalogId
        selectedCatalogId = 0
        AppboxCatalogFavoriteClient.checkFavoriteStatus(requireContext(), currentCatalogId, object : AppboxAsyncCallback<Boolean> {
            override fun onComplete(isFavorite: Boolean) {
                // The result is applied on the UI thread and only while the fragment is attached.
                AppboxCoreUtil.runOnUiThread {
                    if (context == null) {
                        return@runOnUiThread
                    }
                    adapter.updateFavoriteStatus(currentCatalogId, isFavorite)
                }
            }

            // 取得失敗時は何もしない
            override fun onError(appboxError: AppboxError) { }
        })
    }

    /**
     * 2カラム表示かどうか
     */
    open fun isParallelList(): Boolean {
        // Missing arguments give null and a missing key gives 0, and both choose the single-column
        // list.
        return arguments?.getInt(KEY_COLUMN_SIZE) == COLUMN_SIZE_DOUBLE
    }

    open fun onClickClickCatalogGoods(item: AppboxCatalogGoods) {
        // Recorded before launching so that onReturnFromCatalogDetail knows which item to recheck.
        selectedCatalogId = item.goodsId
        val intent = AppboxCatalogUiManager.getDetailViewIntent(requireContext(), item.goodsId)
        startCatalogDetailForResult.launch(intent)
    }

    open fun onClickFavorite(item: AppboxCatalogGoods, isFavorite: Boolean) {
        // isFavorite is the new state from the adapter: true adds the item and false removes it.
        // Neither call passes a callback, so a failure is not reported here.
        if (isFavorite) {
            AppboxCatalogFavoriteClient.addFavorite(requireContext(), item.goodsId)
        } else {
            AppboxCatalogFavoriteClient.deleteFavorite(requireContext(), item.goodsId)
        }
    }
}
