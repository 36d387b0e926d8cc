/*
 * Shows a searchable list of content items that loads page by page. initLayout connects the
 * recycler view to an adapter over contentList, using a two-column grid when isParallelList is set
 * and a vertical list otherwise. It also connects the search view, swipe-to-refresh and the reload
 * button. Each loaded page comes through onLoadResponse, which appends the items, advances page
 * and decides hasNextPage, while the recycler view's page-end listener asks for the next page.
 * Errors are queued on the UI thread. onLoadError then shows a full error layout if nothing has
 * loaded yet, or otherwise a reload snackbar kept in errorSnackbar, so that the next successful
 * load can dismiss it.
 */
package app.content.ui

import android.app.AlertDialog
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

import com.google.android.material.snackbar.Snackbar

import jp.quavalor.appbox.content.ui.adapter.AppboxContentListAdapter

import jp.co.ma_go.R
import jp.quavalor.appbox.content.sdk.AppboxContentFavoriteClient
import jp.quavalor.appbox.content.sdk.model.AppboxContentListItem
import jp.quavalor.appbox.content.sdk.model.AppboxContentListResponse
import jp.quavalor.appbox.content.ui.fragment.AppboxContentListFragment
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.AutoPagingRecyclerView
import jp.quavalor.appbox.coupon.ui.fragment.DispatchRunnable

class ContentListFragment : AppboxContentListFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * This decoration only passes the large and small margins to the base list decoration and adds
     * no offsets of its own.
     */
    class ListItemSpacing(marginLarge: Int, marginSmall: Int) :
        AppboxContentListFragment.ListItemDecoration(marginLarge, marginSmall) {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }

    /**
     * This decoration only passes one margin to the base grid decoration.
     */
    class GridItemSpacing(marginSmall: Int) : AppboxContentListFragment.GridItemDecoration(marginSmall) {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
        }
    }


    override fun initLayout(rootView: View) {
        rootView.findViewById<AutoPagingRecyclerView>(R.id.appbox_content_list_recyclerview)
            .apply {
                setOnPageEndListener(this@ContentListFragment)
                val layoutResId = if (isParallelList) R.layout.appbox_content_list_item_parallel else R.layout.appbox_content_list_item
                // The adapter is stored on the fragment as well as set on the view. onLoadResponse
                // later appends to contentList and calls notifyDataSetChanged on this same
                // adapter.
                this@ContentListFragment.adapter = AppboxContentListAdapter(
                    requireContext(),
                    contentList,
                    layoutResId,
                    AppboxContentFavoriteClient.canUseFavoriteSdk(requireContext()),
                    ::onClickContent,
                    ::onClickFavorite
                )
                adapter = this@ContentListFragment.adapter
                // The empty-result message takes the visibility that the base class holds in
                // emptyResultTextViewVisibility, instead of a fixed value.
                emptyResultTextView.visibility = emptyResultTextViewVisibility
                if (isParallelList) {
                    // The two columns here go with the parallel item layout chosen above.
                    layoutManager = GridLayoutManager(requireContext(), 2)
                    addItemDecoration(GridItemSpacing(resources.getDimensionPixelSize(R.dimen.appbox_content_list_item_parallel_margin)))
                } else {
                    layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                    addItemDecoration(
                        ListItemSpacing(
                            resources.getDimensionPixelSize(R.dimen.appbox_content_padding_xl),
                            resources.getDimensionPixelSize(R.dimen.appbox_content_list_item_single_margin)
                        )
                    )
                }
            }
        rootView.findViewById<SearchView>(R.id.content_list_search_view)
            .setOnQueryTextListener(this@ContentListFragment)
        rootView.findViewById<SwipeRefreshLayout>(R.id.appbox_content_list_swipe_refresh_layout)
            .apply {
                setOnRefreshListener {
                    // The refresh spinner is cleared right away, before the new search starts, so
                    // it is not shown while the search loads.
                    isRefreshing = false
                    executeNewSearch()
                }
            }
        this@ContentListFragment.rootView.findViewById<Button>(R.id.appbox_content_reload_button).apply {
            setOnClickListener {
                triggerRequest()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.appbox_content_list_fragment, container, false)

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
    override fun onPageEnd() = super.onPageEnd()
    override fun onComplete(response: AppboxContentListResponse) = super.onComplete(response)
    override fun onError(error: AppboxError?) {
        // The error is wrapped in a DispatchRunnable and queued on the UI thread rather than
        // handled in this callback.
        AppboxCoreUtil.runOnUiThread(DispatchRunnable(this, 14, error))
    }

    override fun onLoadResponse(response: AppboxContentListResponse) {
        // Any reload snackbar left from an earlier failed page is removed once a response arrives.
        errorSnackbar?.dismiss()
        // An empty page ends paging without advancing page. The "no results" text appears only
        // when this is the first page (page 0), so that a later empty page leaves the items
        // already shown in place.
        if (response.contentList.isEmpty()) {
            if (page == 0) {
                emptyResultTextView.visibility = View.VISIBLE
            }
            hasNextPage = false
            return
        }
        // A full page means more pages may follow. For example, with paramLimit 20, a page of 20
        // items keeps hasNextPage true, while a page of 13 sets it false. In both cases page goes
        // up by one.
        hasNextPage = response.contentList.size == paramLimit
        page += 1
        contentList.addAll(response.contentList)
        adapter.notifyDataSetChanged()
    }

    override fun onLoadError(error: AppboxError?) {
        // page still at DEFAULT_VALUE (0) means no page has loaded yet, so the whole error layout
        // is shown. After at least one page has loaded, a snackbar with a reload action appears
        // over the list that is already showing.
        if (page == DEFAULT_VALUE) {
            errorLayout.visibility = View.VISIBLE
        } else {
            val snackBar = Snackbar.make(rootView, R.string.appbox_content_loading_error, Snackbar.LENGTH_INDEFINITE)
            snackBar.setAction(R.string.appbox_content_reload, {
                triggerRequest()
            })
            // The snackbar is kept so that onLoadResponse can dismiss it when a later request
            // succeeds.
            errorSnackbar = snackBar
            errorSnackbar?.show()
        }
    }

    override fun checkFavoriteStatus() = super.checkFavoriteStatus()

    override fun onClickFavorite(item: AppboxContentListItem, isFavorite: Boolean) {
        super.onClickFavorite(item, isFavorite)
    }

    override fun onClickContent(position: Int) = super.onClickContent(position)
    override fun executeNewSearch() = super.executeNewSearch()
    override fun triggerRequest() = super.triggerRequest()
    override fun isValidKeywords(): Boolean = super.isValidKeywords()
    /**
     * Shows a message-only dialog. Its OK button has a null listener, so pressing it just closes
     * the dialog.
     */
    override fun showKeywordsOverDialog() {
        AlertDialog.Builder(requireContext()).run {
            setMessage(R.string.appbox_content_list_keywords_is_over_limit)
            setPositiveButton(android.R.string.ok, null)
            create().show()
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        return super.onQueryTextChange(newText)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return super.onQueryTextSubmit(query)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onReturnFromContentDetail() {
        super.onReturnFromContentDetail()
    }
}
