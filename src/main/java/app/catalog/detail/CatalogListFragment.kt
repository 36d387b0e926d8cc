/*
 * Customizes the SDK's catalog list screen by inflating its own layout and building the list in
 * initLayout. That setup wires the reload button, page-end paging, an adapter and layout manager
 * chosen by isParallelList, a spacing decoration, the search box and swipe-to-refresh. Loading is
 * started through triggerRequest or executeNewSearch in the superclass. Only load errors get their
 * own handling here: a first-page failure shows the error layout, and a later-page failure shows a
 * snackbar whose action retries. Most of the other overrides pass straight through to the
 * superclass.
 */
package app.catalog.detail

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.catalog.ui.CatalogListAdapter
import com.google.android.material.snackbar.Snackbar
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogFavoriteClient
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoods
import jp.quavalor.appbox.catalog.sdk.model.AppboxCatalogGoodsListResponse
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogListFragment
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.AutoPagingRecyclerView
import java.util.ArrayList

class CatalogListFragment : AppboxCatalogListFragment(){

    companion object {
        const val DEFAULT_INDEX = 0
    }


    /**
     * Bound to the reload button on the error layout. It re-runs the current request rather than
     * starting a new search.
     */
    fun onReloadButtonClick(view: View) {
        triggerRequest()
    }

    /**
     * Action of the load-error snackbar built in onLoadError. Like the reload button, it re-runs
     * the request for the current state.
     */
    fun onRetryButtonClick(view: View) {
        triggerRequest()
    }

    /**
     * The refresh spinner is switched off before the search starts, not when results arrive, so
     * the gesture never leaves the indicator spinning.
     */
    fun refreshAndSearch(layout: SwipeRefreshLayout) {
        layout.isRefreshing = false
        executeNewSearch()
    }

    /**
     * The reload button is looked up from rootView, while the other views come from the view
     * argument. Each findViewById result is assigned to a non-null type, so the layout must
     * contain every one of these ids.
     */
    override fun initLayout(view: View) {
        val reloadButton: Button = rootView.findViewById(R.id.appbox_catalog_reload_button)
        reloadButton.setOnClickListener { onReloadButtonClick(it) }

        // ページ末尾到達リスナーを設定する
        val recyclerView: AutoPagingRecyclerView =
            view.findViewById(R.id.appbox_catalog_list_recyclerview)
        // Passing the fragment itself means onPageEnd below receives the scroll-to-end callback
        // that drives loading of further pages.
        recyclerView.setOnPageEndListener(this)

        // 商品カタログリストアダプター
        val linkId: Int =
            if (isParallelList()) R.layout.appbox_catalog_list_item_parallel else R.layout.appbox_catalog_list_item
        // The adapter starts with an empty list, and its item layout follows the same
        // isParallelList choice as the layout manager below. Favorite support is checked once,
        // here. The click callbacks are references to this fragment's overrides, so changing those
        // methods changes what a tap does.
        adapter = CatalogListAdapter(
            requireContext(),
            ArrayList(),
            linkId,
            AppboxCatalogFavoriteClient.canUseFavoriteSdk(requireContext()),
            ::onClickClickCatalogGoods,
            ::onClickFavorite
        )

        recyclerView.adapter = adapter

        // 検索結果が空の場合のテキストの表示状態を設定する
        emptyResultTextView.visibility = emptyResultTextViewVisibility

        // リストの表示設定（グリッド or リスト）
        val itemDecoration: RecyclerView.ItemDecoration
        // isParallelList is evaluated again here, separately from the item layout choice above. It
        // must return the same value both times so grid cells get the grid layout. The grid is
        // fixed at 2 columns.
        if (isParallelList()) {
            recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
            val margin: Int =
                resources.getDimensionPixelSize(R.dimen.appbox_catalog_grid_layout_margin)
            itemDecoration = GridSpacingDecoration(margin)
        } else {
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            val defaultMargin: Int = resources.getDimensionPixelSize(R.dimen.appbox_catalog_padding_xl)
            val cellMargin: Int =
                resources.getDimensionPixelSize(R.dimen.appbox_catalog_list_layout_margin)
            itemDecoration = ListSpacingDecoration(defaultMargin, cellMargin)
        }
        // Each call adds another decoration, so running initLayout again on the same RecyclerView
        // would stack the spacing.
        recyclerView.addItemDecoration(itemDecoration)

        // 検索窓の設定をする
        val searchView: SearchView = view.findViewById(R.id.appbox_catalog_list_search_view)
        // Query text events go to onQueryTextChange and onQueryTextSubmit below.
        searchView.setOnQueryTextListener(this)

        // スワイプリフレッシュレイアウト
        val swipeLayout: SwipeRefreshLayout =
            view.findViewById(R.id.appbox_catalog_list_swipe_refresh_layout)
        swipeLayout.setOnRefreshListener { refreshAndSearch(swipeLayout) }
    }

    override fun checkFavoriteStatus() {
        super.checkFavoriteStatus()
    }

    override fun executeNewSearch() {
        super.executeNewSearch()
    }

    override fun isParallelList(): Boolean {
        return super.isParallelList()
    }

    override fun onClickClickCatalogGoods(item: AppboxCatalogGoods) {
        super.onClickClickCatalogGoods(item)
    }

    override fun onClickFavorite(item: AppboxCatalogGoods, isFavorite: Boolean) {
        super.onClickFavorite(item, isFavorite)
    }

    override fun onComplete(response: AppboxCatalogGoodsListResponse) {
        super.onComplete(response)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view.
        return inflater.inflate(R.layout.appbox_catalog_list_fragment, container, false)
    }

    override fun onError(e: AppboxError?) {
        super.onError(e)
    }

    override fun onLoadError(e: AppboxError?) {
        // page is the superclass's page counter, and 0 means the failure happened while loading
        // the first page. For example, a failure when page is 0 shows the full error layout, while
        // a failure when page is 2 leaves the loaded items visible and shows the snackbar.
        if (page == 0) {
            // 1ページ目の読み込み失敗時はエラーレイアウトを表示する
            errorLayout.visibility = View.VISIBLE
        } else {
            // 追加読み込み失敗時は再読み込みできるスナックバーを表示する
            val snackbar = Snackbar.make(
                rootView,
                R.string.appbox_catalog_loading_error,
                Snackbar.LENGTH_INDEFINITE
            )
            // LENGTH_INDEFINITE keeps the snackbar on screen until its action or other code
            // dismisses it.
            snackbar.setAction(R.string.appbox_catalog_reload) { onRetryButtonClick(it) }
            // The snackbar is kept in the inherited errorSnackBar field, and a later failure
            // replaces that reference with a new snackbar.
            errorSnackBar = snackbar
            errorSnackBar?.show()
        }
    }

    override fun onLoadResponse(response: AppboxCatalogGoodsListResponse) {
        super.onLoadResponse(response)
    }

    override fun onPageEnd() {
        super.onPageEnd()
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        return super.onQueryTextChange(newText)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return super.onQueryTextSubmit(query)
    }

    override fun onReturnFromCatalogDetail() {
        super.onReturnFromCatalogDetail()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun triggerRequest() {
        super.triggerRequest()
    }

    /**
     * Grid spacing whose offsets come entirely from the SDK's GridItemDecoration, using the single
     * margin passed in.
     */
    class GridSpacingDecoration(margin: Int) : AppboxCatalogListFragment.GridItemDecoration(margin) {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }

    /**
     * List spacing that hands both the outer margin and the between-cell margin to the SDK's
     * ListItemDecoration unchanged.
     */
    class ListSpacingDecoration(defaultMargin: Int, cellMargin: Int) :
        AppboxCatalogListFragment.ListItemDecoration(defaultMargin, cellMargin) {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }

}
