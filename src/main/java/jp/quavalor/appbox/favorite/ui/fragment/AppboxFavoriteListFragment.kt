/*
 * Shows a paged list of favorites for the service type passed in the fragment arguments, fetching
 * pages through AppboxFavoriteClient and appending them to an AppboxFavoriteListAdapter.
 * triggerRequest turns mPage and mPageSize into an offset and limit and tags each request with a
 * generation number, so only the newest request reaches onComplete or onError. Those two hide the
 * progress bar and hand off to onLoadResponse and onLoadError. Paging state and the loaded items
 * are saved in onSaveInstanceState and restored in onCreate, and onViewCreated either replays them
 * or starts the first load. Toggling a favorite in a row calls add or delete and reverts that row
 * on failure, and returning from a detail screen rechecks the opened item's status.
 */
package jp.quavalor.appbox.favorite.ui.fragment

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.common.FavoriteTypes
import jp.quavalor.appbox.core.sdk.model.AppboxAddFavoriteResponse
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxDeleteFavoriteResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.AutoPagingRecyclerView
import jp.quavalor.appbox.favorite.R
import jp.quavalor.appbox.favorite.sdk.AppboxFavoriteClient
import jp.quavalor.appbox.favorite.sdk.AppboxFavoriteUtils
import jp.quavalor.appbox.favorite.sdk.model.FavoriteListApiParameters
import jp.quavalor.appbox.favorite.ui.adapter.AppboxFavoriteListAdapter
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCatalog
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventContent
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCoupon
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventFavorite
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventStore
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 * お気に入りの一覧Fragment
 *
 * #### 使い方
 *
 * Activityでの埋め込み利用
 * ```
 * supportFragmentManager.commit {
 *     add(R.id.fragment_container, AppboxFavoriteListFragment.newInstance(service))
 * }
 * ```
 * もしくは、Fragmentへの埋め込み利用。
 * この場合Fragmentの xml に以下を追加。
 * ```
 * <androidx.fragment.app.FragmentContainerView
 *     android:id="@+id/nav_appbox_favorite_list_fragment"
 *     android:name="jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteListFragment"
 *     android:layout_width="match_parent"
 *     android:layout_height="match_parent" />
 * ```
 * Fragment では下記を記述
 * ```
 * val childFragmentManager = childFragmentManager
 * val fragment = AppboxFavoriteListFragment.newInstance(service)
 * childFragmentManager.beginTransaction()
 *     .replace(R.id.nav_appbox_favorite_list_fragment, fragment)
 *     .commit()
 * ```
 *
 */
open class AppboxFavoriteListFragment : Fragment(), AppboxAsyncCallback<AppboxCommonListResponse>, AutoPagingRecyclerView.OnPageEndListener {

    /**
     * Keys for the fragment arguments and for the saved instance state; each saved key is written
     * in onSaveInstanceState and read back in onCreate, so both sides must keep using the same
     * constant.
     */
    companion object {

        /**
         * Argument key that newInstance writes and that the lazy service property reads.
         */
        const val KEY_SERVICE = "KEY_SERVICE"

        /**
         * savedInstanceState Key定数群。
         */
        const val KEY_PAGE = "PEY_PAGE"
        const val KEY_IS_LOADING = "KEY_IS_LOADING"
        const val KEY_HAS_NEXT_PAGE = "KEY_HAS_NEXT_PAGE"
        const val KEY_SELECTED_CONTENT_ID = "KEY_SELECTED_CONTENT_ID"
        const val KEY_LOADED_ITEMS="KEY_LOADED_ITEMS"

        /**
         * お気に入りリストを表示するインスタンスを生成
         *
         * @param service お気に入り種類
         * @return お気に入りリスト表示フラグメント
         */
        @JvmStatic
        fun newInstance(service:String): AppboxFavoriteListFragment {
            // The service string goes into the arguments Bundle, which the framework keeps across
            // recreation; a fragment built without it throws when service is first read.
            val args = Bundle()
            args.putString(KEY_SERVICE,service)
            return AppboxFavoriteListFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * お気に入りリストUI表示用 Adapter
     */
    lateinit var favoriteListAdapter: AppboxFavoriteListAdapter

    /**
     * Registered while the fragment is being constructed. The result code and data are ignored, so
     * any return from the detail screen, including a cancel, leads to a favorite status recheck.
     */
    val startFavoriteDetailForResult: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onReturnFromDetail()
        }

    /**
     * 次ページリクエスト用
     */
    var mPage = 0

    /**
     * このフラグメントを生成する際に渡されたお気に入りの種類
     */
    val service: String by lazy {
        // Lazy, so a missing KEY_SERVICE argument is not noticed until the first read, usually in
        // triggerRequest, where it throws IllegalArgumentException.
        arguments?.getString(KEY_SERVICE) ?: throw  IllegalArgumentException("お気に入りタイプが指定されていません")
    }

    /**
     * 取得対象ページサイズ
     */
    val mPageSize:Int by lazy { resources.getInteger(R.integer.appbox_favorite_list_page_size) }

    /**
     * 次ページ有無
     */

    var hasNextPage = true

    /**
     * フラグメントのルートビュー
     */
    lateinit var rootView: View

    /**
     * プログレスバー
     */
    val progressBar : ProgressBar get() = rootView.findViewById(R.id.appbox_favorite_progressbar)

    /**
     * エラー時表示レイアウト
     */
    val errorLayout: ViewGroup get() = rootView.findViewById(R.id.appbox_favorite_error_layout)

    /**
     * データなし表示レイアウト
     */
    val emptyLayout: ViewGroup get() = rootView.findViewById(R.id.appbox_favorite_list_empty_layout)

    /**
     * ごった煮フラグ
     * 詳細画面起動時にお気に入りステータスチェックを行うため、選択されたデータのアイテムIDを
     * ここに記載しておく。
     * 詳細から戻ってきたタイミングで参照され、チェックを実行し即時空をいれる。
     */
    var selectedItemId = ""

    /**
     * ロード済みアイテムリスト
     * 画面回転時などの差分更新時用。
     * 初回ロード後に利用される。
     */
    var loadedItems = arrayListOf<AppboxCommonListItem>()

    /**
     * 非同期読み込みフラグ
     */
    var isLoading = false

    /**
     * 最新のリスト取得リクエストの世代番号
     */
    private var requestGeneration = 0

    /**
     * Inflated without attaching to the container; the view properties below can only find their
     * children once onViewCreated has stored this view in rootView.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appbox_favorite_list_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //回転時などの対応
        savedInstanceState?.also {
            // On first creation savedInstanceState is null and the field defaults stay; after
            // recreation every paging field is restored before onViewCreated decides whether to
            // load.
            mPage = it.getInt(KEY_PAGE)
            isLoading = savedInstanceState.getBoolean(KEY_IS_LOADING)
            hasNextPage = savedInstanceState.getBoolean(KEY_HAS_NEXT_PAGE)
            selectedItemId = savedInstanceState.getString(KEY_SELECTED_CONTENT_ID,"")
            // A missing list falls back to an empty one, which makes onViewCreated treat this as a
            // first load.
            loadedItems = savedInstanceState.getParcelableArrayList(KEY_LOADED_ITEMS) ?: arrayListOf()
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_PAGE,mPage)
        outState.putBoolean(KEY_IS_LOADING,isLoading)
        outState.putBoolean(KEY_HAS_NEXT_PAGE,hasNextPage)
        outState.putString(KEY_SELECTED_CONTENT_ID,selectedItemId)
        // Storing the list this way relies on AppboxCommonListItem being Parcelable, and a long
        // list makes the saved Bundle grow with it.
        outState.putParcelableArrayList(KEY_LOADED_ITEMS,loadedItems)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // `rootView` must be set before `initLayout` or any request, because the view
        // properties look up their views through it.
        rootView = view

        // 各種初期化
        initLayout()

       // Example: rotating after two pages of 20 leaves mPage at 2 and 40 saved items. They are
       // re-added to the new adapter with no request, unless isLoading was saved as true; in that
       // case the interrupted page is fetched again at offset 40.
       if (loadedItems.isNotEmpty()) {
            //保存済みデータがあれば上書きする
            favoriteListAdapter.addAll(loadedItems)
            // 中断された次ページ取得を再開する
            if (isLoading) triggerRequest()
        } else {
            //初回ロード
           triggerRequest()
       }
    }

    /**
     * フラグメントのUI表示を初期化する
     */
    open fun initLayout() {
        // ロードエラー時のリロードボタンのクリックイベント。
        rootView.findViewById<Button>(R.id.appbox_favorite_reload_button).apply {
            // Retries the page that failed, since mPage only advances after a successful response.
            setOnClickListener { view ->
                EventAction.setLambdaAction(arrayOf<Any>(this@AppboxFavoriteListFragment, view))
                triggerRequest()
            }
        }

        // リストの画面データのホルダーは通常のリストと変わらないのでアイテムリストを利用。
        favoriteListAdapter = AppboxFavoriteListAdapter(arrayListOf<AppboxCommonListItem>(),
            ::onItemClick, ::onFavoriteClick)

        // リストビューの設定。
        rootView.findViewById<AutoPagingRecyclerView>(R.id.recyclerView).apply {
            // The recycler view calls onPageEnd on this fragment when scrolling reaches the end,
            // which drives loading of the next page.
            setOnPageEndListener(this@AppboxFavoriteListFragment)
            layoutManager = LinearLayoutManager(requireContext())
            this.adapter = favoriteListAdapter
            //リスト装飾 リスト内容のセパレート領域を広げるのに利用
            val listPadding =  resources.getDimension(R.dimen.appbox_favorite_padding_l).toInt()
            // The padding resource is converted to whole pixels by truncation before it is used as
            // the spacing for every row.
            this.addItemDecoration(ListItemDecoration(listPadding))
        }

        // 引っ張って更新のレイアウトを取得設定
        rootView.findViewById<SwipeRefreshLayout>(R.id.appbox_favorite_list_swipe_refresh_layout).apply {
            // The swipe indicator is hidden at once and the progress bar shows progress instead.
            // Clearing both the adapter and loadedItems keeps them in step before executeNewSearch
            // restarts from page 0.
            setOnRefreshListener({
                isRefreshing = false
                favoriteListAdapter.clear()
                loadedItems.clear()
                executeNewSearch()
            })
        }

    }

    /**
     * お気に入りリストのアイテムクリック時のイベント
     *
     * お気に入りタイプごとの詳細画面を起動。
     *
     */
    open fun onItemClick(selectedItemId:String) {
        // お気に入りステータスチェックを行うためID保存。
        this.selectedItemId = selectedItemId

        // お気に入りの種類ごとの詳細画面をアクティビティで起動。
        AppboxFavoriteUtils.getDetailViewIntent(
            activity,
            service,
            selectedItemId)?.let { startFavoriteDetailForResult.launch(it) }

        // The item id is stored and the tap is tracked even if getDetailViewIntent returns null
        // and no screen is launched.
        AppboxTrackEventFavorite.rowTap(requireContext(), selectedItemId)
    }

    /**
     * お気に入りのステータスを確認するトリガー
     * 本メソッドは、詳細画面でお気に入り状態を変えた場合にリストの画面にも反映させるため
     * 必ずステータスチェックをしにいく必要がある。
     *
     */
    open fun checkFavoriteStatus() {
        // 保存しておいたIDを取り出し、即時空にする。
        val selectedItemId = this.selectedItemId
        // The id is cleared before the asynchronous check starts, so each selection is checked at
        // most once; the callback works on the local copy.
        this.selectedItemId = ""

        AppboxFavoriteUtils.checkFavoriteStatus(
            requireContext(),
            service,
            selectedItemId,
            object : AppboxAsyncCallback<Boolean> {
                // onCompleteメソッドはバックグラウンドでの非同期処理になってしまうため、UIスレッドに
                // 戻して実行する必要あり。
                override fun onComplete(isFavorite: Boolean) {

                    // お気に入り状態の適用
                    AppboxCoreUtil.runOnUiThread {
                        // A null context means the fragment is no longer attached, so the adapter
                        // is left alone.
                        if (context == null) return@runOnUiThread
                        favoriteListAdapter.updateFavoriteStatus(selectedItemId, isFavorite)
                    }
                }

                // A failed status check is ignored and the row keeps whatever state it already
                // shows.
                override fun onError(appboxError: AppboxError?) {
                }
            })
    }

    /**
     * 画面初期化または、リロード時に一覧取得を最初からリクエストする
     */
    open fun executeNewSearch() {
        // hasNextPage must be reset as well, because triggerRequest returns at once while it is
        // false, for example after the last page was reached.
        mPage = 0 //ページ初期化
        hasNextPage = true //次のページがあるかフラグ
        triggerRequest()
    }

    /**
     * お気に入りのステータス変更時のイベント
     *
     * こちらはリスト上でのお気に入りボタン押下時のステータス変更など
     */
    open fun onFavoriteClick(item: AppboxCommonListItem, isFavorite: Boolean) {
        // onComplete does nothing; only a failed add sets the row back to not-favorite, on the UI
        // thread and only while attached.
        if (isFavorite) {
            AppboxFavoriteClient.addFavorite(
                requireContext(),
                item.objectId,
                service,
                object : AppboxAsyncCallback<AppboxAddFavoriteResponse> {
                    override fun onComplete(response: AppboxAddFavoriteResponse?) {
                    }

                    override fun onError(e: AppboxError) {
                        AppboxCoreUtil.runOnUiThread {
                            if (context == null) return@runOnUiThread
                            favoriteListAdapter.updateFavoriteStatus(item.objectId, false)
                        }
                    }
                })
            // The tracking event is sent straight after the request is issued, without waiting for
            // its result. NEWS, CATALOG and STORE ids go through toInt(), which throws
            // NumberFormatException for a non-numeric id; services other than these four send no
            // event.
            when (service) {

                FavoriteTypes.NEWS.typeName -> {
                    AppboxTrackEventContent.favorite(requireContext(), item.objectId.toInt())
                }
                FavoriteTypes.CATALOG.typeName -> {
                    AppboxTrackEventCatalog.favorite(
                        requireContext(),
                        item.objectId.toInt())
                }
                FavoriteTypes.STORE.typeName -> {
                    AppboxTrackEventStore.favorite(requireContext(), item.objectId.toInt())
                }
                FavoriteTypes.COUPON.typeName -> {
                    AppboxTrackEventCoupon.favorite(
                        requireContext(),
                        item.objectId,
                        item.title,
                        null,
                        null
                    )
                }
            }
        } else {
            // Mirrors the add branch: a failed delete sets the row back to favorite.
            AppboxFavoriteClient.deleteFavorite(
                requireContext(),
                item.objectId,
                service,
                object : AppboxAsyncCallback<AppboxDeleteFavoriteResponse> {
                    override fun onComplete(response: AppboxDeleteFavoriteResponse?) {
                    }

                    override fun onError(e: AppboxError) {
                        AppboxCoreUtil.runOnUiThread {
                            if (context == null) return@runOnUiThread
                            favoriteListAdapter.updateFavoriteStatus(item.objectId, true)
                        }
                    }
                })
            when (service) {
                FavoriteTypes.NEWS.typeName ->  {
                    AppboxTrackEventContent.unfavorite(requireContext(), item.objectId.toInt())
                }
                FavoriteTypes.CATALOG.typeName ->  {
                    AppboxTrackEventCatalog.unfavorite(requireContext(), item.objectId.toInt())
                }
                FavoriteTypes.STORE.typeName ->  {
                    AppboxTrackEventStore.unfavorite(requireContext(), item.objectId.toInt())
                }
                FavoriteTypes.COUPON.typeName ->  {
                    AppboxTrackEventCoupon.unfavorite(
                        requireContext(),
                        item.objectId,
                        item.title,
                        null,
                        null
                    )
                }
            }
        }
    }

    /**
     * 通信実行
     */

    open fun triggerRequest() {
        // Once the last page has been seen, requests stop until executeNewSearch resets the flag.
        if (!hasNextPage) return
        isLoading = true
        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        emptyLayout.visibility = View.GONE
        val parameter = FavoriteListApiParameters()
        // Example: with mPage 2 and a page size of 20 this asks for offset 40, limit 20.
        parameter.offset = mPage * mPageSize
        parameter.limit = mPageSize
        parameter.service = service
        // Every call bumps the counter, so a response belonging to an older call no longer matches
        // and is dropped.
        val generation = ++requestGeneration
        AppboxFavoriteClient.getFavoriteCommonList(
            requireContext(),
            parameter,
            object : AppboxAsyncCallback<AppboxCommonListResponse> {
                override fun onComplete(response: AppboxCommonListResponse) {
                    AppboxCoreUtil.runOnUiThread {
                        // Example: pulling to refresh while page 3 is still loading starts
                        // generation n+1, and the late page 3 reply for generation n is ignored
                        // instead of being appended to the new list.
                        if (generation == requestGeneration) this@AppboxFavoriteListFragment.onComplete(response)
                    }
                }

                override fun onError(appboxError: AppboxError) {
                    AppboxCoreUtil.runOnUiThread {
                        if (generation == requestGeneration) this@AppboxFavoriteListFragment.onError(appboxError)
                    }
                }
            }
        )
    }

    /**
     * リスト取得結果
     */
    override fun onComplete(response: AppboxCommonListResponse) {
        // Scheduled on the UI thread again, and skipped if the fragment has been detached while
        // the response was on its way.
        AppboxCoreUtil.runOnUiThread {
            if (context == null) return@runOnUiThread
            isLoading = false
            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE
            onLoadResponse(response)
        }
    }

    /**
     * お気に入りリスト取得エラー時
     */
    override fun onError(appboxError: AppboxError) {
        AppboxCoreUtil.runOnUiThread {
            if (context == null) return@runOnUiThread
            isLoading = false
            progressBar.visibility = View.GONE
            // The error layout holds the reload button; mPage is unchanged, so a retry asks for
            // the same offset.
            errorLayout.visibility = View.VISIBLE
            onLoadError(appboxError)
        }
    }

    /**
     * リストが下に到達時に次ページの取得を開始
     */
    override fun onPageEnd() {
        // Guards against overlapping requests while the list keeps signalling its end;
        // triggerRequest itself checks hasNextPage.
        if (isLoading) return
        //ページ取得
        triggerRequest()
    }

    /**
     * データロード後処理
     */
    open fun onLoadResponse(response: AppboxCommonListResponse) {
        // An empty page ends paging without advancing mPage. The empty layout appears only when
        // page 0 was empty, so an empty follow-up page leaves the existing rows on screen.
        if (response.commonList.size == 0) {
            hasNextPage = false
            if (mPage == 0) {
                emptyLayout.visibility = View.VISIBLE
            }
            return
        }
        // Example with page size 20: 20 items leave paging open and 13 close it. If the total is
        // an exact multiple of 20, one more request returns nothing and the empty-page branch
        // above ends paging.
        if (response.commonList.size == mPageSize) {
            hasNextPage = true
        } else {
            hasNextPage = false
        }
        // The page only advances after a non-empty response, so the next offset follows on
        // directly from the rows already shown.
        mPage++
        favoriteListAdapter.addAll(response.commonList)
        // Kept in step with the adapter so that onSaveInstanceState can restore exactly the rows
        // already shown.
        loadedItems.addAll(response.commonList)
    }

    /**
     * Hook for subclasses; by default nothing happens beyond the error layout that onError has
     * already shown.
     */
    open fun onLoadError(appboxError: AppboxError) {
    }


    /**
     * Called by the activity result callback each time a detail screen launched from onItemClick
     * returns.
     */
    open fun onReturnFromDetail() {
        checkFavoriteStatus()
    }

    /**
     * リストアイテムの周囲に余白を付ける。最後のアイテムのみ下にも余白を付ける。
     */
    open class ListItemDecoration(val space: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every row gets space on the top, left and right, and only the last row also gets it
            // at the bottom. Example: with space 16 and 5 items, position 4 gets a 16 px bottom. A
            // missing adapter counts as 0 items.
            val childLayoutPosition = parent.getChildLayoutPosition(view)
            val itemCount = parent.adapter?.itemCount ?: 0
            outRect.bottom = if (childLayoutPosition == itemCount - 1) space else 0
            outRect.top = space
            outRect.left = space
            outRect.right = space
        }
    }

}
