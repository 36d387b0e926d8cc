/*
 * Shows the favorites as a paged list: initLayout wires the reload button, the RecyclerView with
 * its adapter, page-end listener and spacing, and pull-to-refresh. onLoadResponse then appends
 * each loaded page to both the adapter and loadedItems. Paging state lives in the inherited fields
 * mPage, mPageSize and hasNextPage, which onLoadResponse updates after each page.
 * checkFavoriteStatus consumes selectedItemId and posts the returned status to the UI thread. Most
 * other overrides only forward to the base fragment.
 */
package app.favorite.ui

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import favorite.adapter.FavoriteAdapter
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListItem
import jp.quavalor.appbox.core.sdk.model.AppboxCommonListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.AutoPagingRecyclerView
import jp.quavalor.appbox.coupon.ui.fragment.FavoriteStatusRunnable
import jp.quavalor.appbox.favorite.sdk.AppboxFavoriteUtils
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteListFragment

class FavoriteListFragment : AppboxFavoriteListFragment() {

    companion object {
        /**
         * Page index before any page has loaded; onLoadResponse compares mPage with it to decide
         * whether an empty result means the whole list is empty.
         */
        const val INITIAL_PAGE = 0
    }

    /**
     * Needs rootView to exist, since every view here is looked up from it; the adapter starts
     * empty and is filled only by onLoadResponse.
     */
    override fun initLayout() {
        rootView.findViewById<Button>(R.id.appbox_favorite_reload_button)
            .setOnClickListener { super.triggerRequest() }
        // The adapter's click callbacks route to this fragment's onItemClick and onFavoriteClick,
        // which pass them on to the base class.
        favoriteListAdapter = FavoriteAdapter(
            arrayListOf(),
            onItemClick = { id -> onItemClick(id)},
            onFavoriteClick = { item, isFav-> onFavoriteClick(item,isFav)}
        )
        rootView.findViewById<AutoPagingRecyclerView>(R.id.recyclerView).apply {
            // The fragment itself is the page-end listener, so reaching the end of the list calls
            // onPageEnd here.
            this.setOnPageEndListener(this@FavoriteListFragment)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = favoriteListAdapter
            // The dimension is converted to whole pixels by toInt, which truncates, e.g. 16.8
            // becomes 16.
            addItemDecoration(
                ItemSpacingDecoration(resources.getDimension(R.dimen.appbox_favorite_padding_l).toInt())
            )
        }
        val swipeRefreshLayout =
            rootView.findViewById<SwipeRefreshLayout>(R.id.appbox_favorite_list_swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            // Clear the list and search again from scratch
            swipeRefreshLayout.isRefreshing = false
            favoriteListAdapter.clear()
            // super is called directly, so the base search runs even if this class's
            // executeNewSearch override is changed.
            super.executeNewSearch()
        }
    }

    override fun checkFavoriteStatus() {
        // The id is copied before selectedItemId is reset to empty, so the callback still reports
        // the item it was asked about.
        val itemId = selectedItemId
        selectedItemId = ""
        AppboxFavoriteUtils.checkFavoriteStatus(
            requireContext(),
            service,
            itemId,
            object : AppboxAsyncCallback<Boolean> {
                override fun onComplete(result: Boolean) {
                    // The id and status are posted through runOnUiThread so any view change
                    // happens on the UI thread.
                    AppboxCoreUtil.runOnUiThread(FavoriteStatusRunnable(this@FavoriteListFragment, itemId, result, 4))
                }

                // On error nothing is posted, so the item's shown state stays as it was.
                override fun onError(error: AppboxError?) {}
            }
        )
    }

    override fun executeNewSearch() {
        super.executeNewSearch()
    }

    override fun onComplete(response: AppboxCommonListResponse) {
        super.onComplete(response)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.appbox_favorite_list_fragment, container, false)

    override fun onError(appboxError: AppboxError) {
        super.onError(appboxError)
    }

    override fun onFavoriteClick(item: AppboxCommonListItem, isFavorite: Boolean) {
        super.onFavoriteClick(item, isFavorite)
    }

    override fun onItemClick(id: String) {
        super.onItemClick(id)
    }

    override fun onLoadError(appboxError: AppboxError) {
        super.onLoadError(appboxError)
    }

    override fun onLoadResponse(response: AppboxCommonListResponse) {
        val size = response.commonList.size
        // An empty page stops paging without advancing mPage; only an empty first page shows the
        // empty layout.
        if (size == 0) {
            hasNextPage = false
            if (mPage == INITIAL_PAGE) emptyLayout.visibility = View.VISIBLE
            return
        }
        // A full page means more pages may follow
        hasNextPage = size == mPageSize
        // mPage counts pages with results; e.g. with mPageSize 20, a page of 20 sets hasNextPage
        // true and moves mPage from 0 to 1, while a page of 7 sets it false but still advances
        // mPage.
        mPage = mPage + 1
        favoriteListAdapter.addAll(response.commonList)
        // The adapter and loadedItems both receive the page in response order.
        loadedItems.addAll(response.commonList)
    }

    override fun onPageEnd() {
        super.onPageEnd()
    }

    override fun onReturnFromDetail() {
        super.onReturnFromDetail()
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
     * Spacing decoration that leaves every offset to the base ListItemDecoration built with the
     * given space.
     */
    class ItemSpacingDecoration(space: Int) : AppboxFavoriteListFragment.ListItemDecoration(space) {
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
