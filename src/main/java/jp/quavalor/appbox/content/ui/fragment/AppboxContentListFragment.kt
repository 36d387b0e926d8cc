/*
 * Shows a category's content as a paged list or a two-column grid, fed by AppboxContentClient and
 * narrowed by typed search keywords. Each triggerRequest asks for the page after those already
 * loaded, and each response is appended to contentList, the list the adapter displays. isLoading,
 * hasNextPage and a request generation counter gate and filter requests, so a fresh search can
 * discard answers from older ones. Paging state and loaded items are saved in the instance state
 * and restored in onCreate, and onViewCreated then either rebinds them or starts the first
 * request.
 */
package jp.quavalor.appbox.content.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar

import jp.quavalor.appbox.content.sdk.AppboxContentClient
import jp.quavalor.appbox.content.sdk.AppboxContentFavoriteClient
import jp.quavalor.appbox.content.sdk.AppboxContentUtils
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse
import jp.quavalor.appbox.content.sdk.model.ContentListApiRequestParameters
import jp.quavalor.appbox.content.ui.AppboxContentUiManager
import jp.quavalor.appbox.content.ui.adapter.AppboxContentListAdapter
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.AutoPagingRecyclerView
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventContent
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 * The class is open and most methods are open fun, so subclasses can replace the layout, the
 * loading steps and the error handling.
 */
open class AppboxContentListFragment : Fragment() ,
    AppboxAsyncCallback<AppboxContentListResponse> ,
    SearchView.OnQueryTextListener ,
    AutoPagingRecyclerView.OnPageEndListener {

    var isLoading = false
    var page = 0
    var keywords = ArrayList<String>()
    var hasNextPage = true
    /**
     * Incremented by each triggerRequest; a callback is forwarded only if its captured value still
     * equals this, so only the most recent request reaches onComplete or onError.
     */
    private var requestGeneration = 0
    /**
     * Lazy because requireContext() only works once the fragment is attached; the value is the
     * page size, used both as the request limit and to decide whether another page exists.
     */
    val paramLimit by lazy {
        requireContext().resources.getInteger(jp.quavalor.appbox.content.R.integer.appbox_content_list_page_size)
    }
    /**
     * Bundle.getInt returns 0 for a missing key, so this throws only when arguments is null, not
     * when the key alone is absent.
     */
    val categoryId by lazy {
        this.arguments?.getInt(KEY_CATEGORY_ID)
            ?: throw IllegalArgumentException("カテゴリーIDを指定してください")
    }
    /**
     * Only a column size of exactly 2 selects the grid; any other value, or no arguments, gives
     * the single-column list.
     */
    val isParallelList by lazy {
        this.arguments?.getInt(KEY_COLUMN_SIZE) == COLUMN_SIZE_DOUBLE
    }
    /**
     * The adapter is given this same instance, so items added or cleared here show up after
     * notifyDataSetChanged without handing the list over again.
     */
    var contentList = ArrayList<AppboxContentListItem>()
    lateinit var adapter : AppboxContentListAdapter
    val progressBar get() = rootView.findViewById<ProgressBar>(jp.quavalor.appbox.content.R.id.appbox_content_progressbar)
    val errorLayout get() = rootView.findViewById<ViewGroup>(jp.quavalor.appbox.content.R.id.appbox_content_error_layout)
    val emptyResultTextView get() = rootView.findViewById<TextView>(jp.quavalor.appbox.content.R.id.appbox_content_list_empty_result_text_view)
    lateinit var rootView: ViewGroup
    var errorSnackbar: Snackbar? = null
    /**
     * Holds the restored visibility of the empty-result text until initLayout applies it to the
     * new view.
     */
    var emptyResultTextViewVisibility = View.GONE
    var selectedContentId = 0
    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the fragment is created; the result code is ignored and only the favorite state is
     * refreshed.
     */
    val startContentDetailForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onReturnFromContentDetail()
        }

    companion object {
        const val KEY_CATEGORY_ID = "KEY_CATEGORY_ID"
        const val KEY_COLUMN_SIZE = "KEY_COLUMN_SIZE"
        const val KEY_CONTENT_LIST = "KEY_CONTENT_LIST"

        const val KEY_IS_LOADING = "KEY_IS_LOADING"
        const val KEY_PAGE = "PEY_AGE"
        const val KEY_KEYWORDS = "KEY_KEYWORDS"
        const val KEY_HAS_NEXT_PAGE = "KEY_HAS_NEXT_PAGE"

        const val KEY_SELECTED_CONTENT_ID = "KEY_SELECTED_CONTENT_ID"

        const val KEY_EMPTY_RESULT_VISIBILITY = "KEY_EMPTY_RESULT_VISIBILITY"

        /**
         * キーワード1つあたりの最小文字数
         */
        const val KEYWORD_MINIMUM_CHAR = 2
        const val KEYWORD_LIMIT = 5
        const val COLUMN_SIZE_DOUBLE = 2

        @JvmStatic
        fun newInstance(categoryId: Int, columnSize: Int): AppboxContentListFragment {
            return AppboxContentListFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_CATEGORY_ID, categoryId)
                    putInt(KEY_COLUMN_SIZE, columnSize)
                }
            }
        }
    }

    /**
     * onCreate のタイミングではUIの復元を行わず、保存されているデータの復元だけを行う
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            page = it.getInt(KEY_PAGE)
            keywords = it.getStringArrayList(KEY_KEYWORDS) ?: ArrayList()
            // A request that was in flight when the state was saved is not resumed, so the
            // restored fragment always starts out idle and free to request again.
            isLoading = false
            hasNextPage = it.getBoolean(KEY_HAS_NEXT_PAGE)
            it.getParcelableArrayList<AppboxContentListItem>(KEY_CONTENT_LIST)?.let { list ->
                contentList = list
            }
            selectedContentId = it.getInt(KEY_SELECTED_CONTENT_ID)
            emptyResultTextViewVisibility = it.getInt(KEY_EMPTY_RESULT_VISIBILITY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(jp.quavalor.appbox.content.R.layout.appbox_content_list_fragment, container, false)
    }

    /**
     * 画面復元は Fragment の View が作られてから行う
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view as ViewGroup
        // initLayout builds the adapter around contentList, so a list restored in onCreate is
        // shown without a new request.
        initLayout(view)
        if (contentList.isEmpty()) {
            triggerRequest()
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_PAGE, page)
        outState.putStringArrayList(KEY_KEYWORDS, keywords)
        outState.putBoolean(KEY_IS_LOADING, isLoading)
        outState.putBoolean(KEY_HAS_NEXT_PAGE, hasNextPage)
        outState.putParcelableArrayList(KEY_CONTENT_LIST, contentList)
        outState.putInt(KEY_SELECTED_CONTENT_ID, selectedContentId)
        // The fragment can be saved before its view exists, in which case the restored field is
        // written back unchanged.
        outState.putInt(KEY_EMPTY_RESULT_VISIBILITY, if (::rootView.isInitialized) emptyResultTextView.visibility else emptyResultTextViewVisibility)
    }

    open fun initLayout(view: View) {
        val recyclerView = view.findViewById<AutoPagingRecyclerView>(jp.quavalor.appbox.content.R.id.appbox_content_list_recyclerview)
        recyclerView.setOnPageEndListener(this)

        val itemLayout = if (isParallelList) {
            jp.quavalor.appbox.content.R.layout.appbox_content_list_item_parallel
        } else {
            jp.quavalor.appbox.content.R.layout.appbox_content_list_item
        }

        // The last two arguments are function references, so taps in the list call onClickContent
        // and onClickFavorite on this fragment.
        adapter = AppboxContentListAdapter(
            requireContext() ,
            contentList ,
            itemLayout ,
            AppboxContentFavoriteClient.canUseFavoriteSdk(requireContext()) ,
            ::onClickContent ,
            ::onClickFavorite
        )

        recyclerView.adapter = adapter
        emptyResultTextView.visibility = emptyResultTextViewVisibility

        val itemDecoration: RecyclerView.ItemDecoration
        if (isParallelList) {
            recyclerView.layoutManager = GridLayoutManager(requireContext() , COLUMN_SIZE_DOUBLE)
            val verticalSpace = resources.getDimensionPixelSize(jp.quavalor.appbox.content.R.dimen.appbox_content_list_item_parallel_margin)
            // The decoration gets the parallel margin only, which it splits between the columns.
            itemDecoration = GridItemDecoration(verticalSpace)
        } else {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            val horizontalSpace = resources.getDimensionPixelSize(jp.quavalor.appbox.content.R.dimen.appbox_content_padding_xl)
            val verticalSpace = resources.getDimensionPixelSize(jp.quavalor.appbox.content.R.dimen.appbox_content_list_item_single_margin)
            itemDecoration = ListItemDecoration(horizontalSpace, verticalSpace)
        }
        recyclerView.addItemDecoration(itemDecoration)

        (view.findViewById<SearchView>(jp.quavalor.appbox.content.R.id.content_list_search_view)).setOnQueryTextListener(this)

        view.findViewById<SwipeRefreshLayout>(jp.quavalor.appbox.content.R.id.appbox_content_list_swipe_refresh_layout).apply {
            // The swipe spinner is stopped at once, and the fragment's own progress bar shows the
            // reload instead.
            setOnRefreshListener {
                isRefreshing = false
                executeNewSearch()
            }
        }
        rootView.findViewById<Button>(jp.quavalor.appbox.content.R.id.appbox_content_reload_button).setOnClickListener {
            EventAction.setLambdaAction(arrayOf<Any?>(this@AppboxContentListFragment , it))
            triggerRequest()
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning true consumes an invalid submit, so nothing is tracked or searched; returning
        // false after a search lets SearchView run its default action.
        if (!isValidKeywords()) return true
        AppboxTrackEventContent.search(requireContext(), keywords)
        executeNewSearch()
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        newText?.let {
            // keywords follows every edit, so later paging or reload requests use the current text
            // even if it was never submitted.
            keywords = AppboxContentUtils.toKeywordList(it)
        }
        return true
    }

    override fun onPageEnd() {
        triggerRequest()
    }

    override fun onComplete(appboxContentListResponse: AppboxContentListResponse) {
        AppboxCoreUtil.runOnUiThread {
            // A null context means the fragment is detached, so the views are not touched.
            this.context ?: return@runOnUiThread
            isLoading = false
            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE

            onLoadResponse(appboxContentListResponse)
        }
    }

    override fun onError(error: AppboxError?) {
        AppboxCoreUtil.runOnUiThread {
            this.context ?: return@runOnUiThread
            isLoading = false
            progressBar.visibility = View.GONE

            onLoadError(error)
        }
    }

    open fun triggerRequest() {
        // リクエスト中 または 次のページが存在しない場合はリクエストしない
        if (isLoading || !hasNextPage) return

        val requestParameters = ContentListApiRequestParameters()
            .apply {
                limit = paramLimit
                // page counts pages already received; with a limit of 20 and page 2, the offset is
                // 40.
                offset = paramLimit * page

                words = keywords
                categoryIds = listOf(categoryId)
            }
        isLoading = true
        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        // Hiding the empty-result text here clears it once a fresh search begins.
        emptyResultTextView.visibility = View.GONE
        val generation = ++requestGeneration
        AppboxContentClient.getContentList(requireContext(), requestParameters, object : AppboxAsyncCallback<AppboxContentListResponse> {
            override fun onComplete(response: AppboxContentListResponse) {
                AppboxCoreUtil.runOnUiThread {
                    if (generation == requestGeneration) this@AppboxContentListFragment.onComplete(response)
                }
            }

            override fun onError(error: AppboxError?) {
                AppboxCoreUtil.runOnUiThread {
                    if (generation == requestGeneration) this@AppboxContentListFragment.onError(error)
                }
            }
        })
    }

    open fun onClickContent(selectedContentId: Int) {
        // Remembered so that checkFavoriteStatus knows which item to re-query once the detail
        // screen returns.
        this.selectedContentId = selectedContentId
        startContentDetailForResult.launch(
            AppboxContentUiManager.getDetailViewIntent(requireContext(), selectedContentId)
        )
    }

    open fun onClickFavorite(item: AppboxContentListItem, favorite: Boolean) {
        // Only the favorite store is updated here; the adapter presumably changed its own state
        // before calling this.
        if (favorite) {
            AppboxContentFavoriteClient.addFavorite(requireContext(), item.id)
        } else {
            AppboxContentFavoriteClient.deleteFavorite(requireContext(), item.id)
        }
    }

    open fun onLoadResponse(appboxContentListResponse: AppboxContentListResponse) {
        // スナックバーが表示されている場合は消す
        errorSnackbar?.dismiss()

        val contentList = appboxContentListResponse.contentList

        // 取得したコンテンツを表示する
        if (contentList.size == 0) {
            // An empty result counts as "no results" only for the first page; an empty later page
            // just ends paging.
            if (page == 0) {
                emptyResultTextView.visibility = View.VISIBLE
            }
            hasNextPage = false
            return
        }

        // A full page implies more may follow: with a limit of 20, getting 20 items keeps paging
        // on and getting 13 stops it.
        hasNextPage = contentList.size == paramLimit

        page++
        this.contentList.addAll(contentList)
        adapter.notifyDataSetChanged()
    }

    open fun onLoadError(error: AppboxError?) {
        // Page 0 has nothing on screen, so the full error layout replaces the list; later pages
        // keep the loaded items and offer a reload snackbar.
        if (page == 0) {
            errorLayout.visibility = View.VISIBLE
        } else {
            // LENGTH_INDEFINITE keeps the snackbar up until its action is tapped or the next
            // successful load dismisses it.
            errorSnackbar = Snackbar.make(
                rootView,
                jp.quavalor.appbox.content.R.string.appbox_content_loading_error,
                Snackbar.LENGTH_INDEFINITE
            ).apply {
                setAction(jp.quavalor.appbox.content.R.string.appbox_content_reload) {
                    EventAction.setLambdaAction(arrayOf<Any?>(this@AppboxContentListFragment , it))
                    triggerRequest()
                }
            }
            errorSnackbar?.show()
        }
    }

    open fun onReturnFromContentDetail() {
        checkFavoriteStatus()
    }

    open fun checkFavoriteStatus() {
        if (!AppboxContentFavoriteClient.canUseFavoriteSdk(requireContext())) return

        // The id is copied into a local before the field is reset to 0, so the callback updates
        // the item that was opened even if another one is opened meanwhile.
        val selectedContentId = this.selectedContentId
        this.selectedContentId = 0

        AppboxContentClient.checkFavoriteStatus(
            requireContext() ,
            selectedContentId ,
            object : AppboxAsyncCallback<Boolean> {
                override fun onComplete(response: Boolean) {
                    AppboxCoreUtil.runOnUiThread {
                        this@AppboxContentListFragment.context ?: return@runOnUiThread
                        adapter.updateFavoriteStatus(selectedContentId , response)
                    }
                }

                // A failed status check leaves the adapter's favorite state as it was.
                override fun onError(error: AppboxError) {
                    // No Operation
                }
            }
        )
    }

    open fun executeNewSearch() {
        // Paging state must be reset before triggerRequest, or its isLoading and hasNextPage guards
        // would block the fresh search.
        isLoading = false
        page = 0
        hasNextPage = true
        // Clearing the shared list and notifying before the request keeps the adapter from showing
        // stale items beside the new results.
        contentList.clear()
        adapter.notifyDataSetChanged()
        triggerRequest()
    }

    open fun showKeywordsOverDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(jp.quavalor.appbox.content.R.string.appbox_content_list_keywords_is_over_limit)
            .setPositiveButton(android.R.string.ok , null)
            .show()
    }

    /**
     * Only the count check shows a dialog; a keyword shorter than KEYWORD_MINIMUM_CHAR quietly
     * makes the submit fail. Six keywords fail the count check, while "a b" passes the count and
     * fails the length check.
     */
    open fun isValidKeywords(): Boolean {
        // KEYWORD_LIMIT 個を超えるキーワードを入力した場合
        if (keywords.size > KEYWORD_LIMIT) {
            showKeywordsOverDialog()
            return false
        }
        // キーワードが2文字未満
        keywords.forEach {
            if (it.length < KEYWORD_MINIMUM_CHAR) {
                return false
            }
        }
        return true
    }

    open class GridItemDecoration(val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Even adapter positions are the left column when the grid has two columns.
            val isLeftSide = parent.getChildAdapterPosition(view) % COLUMN_SIZE_DOUBLE == 0
            outRect.bottom = space
            // With a space of 16, the left item gets 16 left and 8 right and the right item gets 8
            // left and 16 right, so the gap between the columns (8 + 8) matches the outer edges.
            outRect.left = if (isLeftSide) space else space / COLUMN_SIZE_DOUBLE
            outRect.right = if (isLeftSide) space / COLUMN_SIZE_DOUBLE else space
        }
    }

    open class ListItemDecoration(
        val horizontalSpace: Int, val verticalSpace: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every row gets the same offsets, so there is no top offset and the bottom offset
            // works as the spacing between rows.
            outRect.bottom = verticalSpace
            outRect.left = horizontalSpace
            outRect.right = horizontalSpace
        }
    }
}
