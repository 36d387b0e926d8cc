/*
 * Store list screen built on the SDK list fragment. initLayout does not call the base setup.
 * Instead it builds a StoreListAdapter, a linear auto-paging RecyclerView, spacing decoration,
 * pull-to-refresh and a reload button. The adapter receives onClickStore and onClickFavoriteIcon
 * as callbacks, plus a flag saying whether the favorite SDK can be used. Load failures show a full
 * error layout when page is 0 and a reload snackbar otherwise. onError is posted to the UI thread,
 * and most other overrides only call the base class.
 */
package app.storeui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.store.adapters.StoreListAdapter
import com.google.android.material.snackbar.Snackbar
import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.core.sdk.view.AutoPagingRecyclerView
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction
import jp.quavalor.appbox.store.sdk.AppboxStoreFavoriteClient
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListData
import jp.quavalor.appbox.store.sdk.model.AppboxStoreListResponse
import jp.quavalor.appbox.store.ui.adapter.AppboxStoreListAdapter
import jp.quavalor.appbox.store.ui.fragment.AppboxStoreListFragment

class StoreListFragment : AppboxStoreListFragment() {
    companion object {
        val REQUEST_CODE = 0
    }

    typealias StoreListClickHandler = (AppboxStoreListData) -> Unit
    typealias StoreListFavoriteHandler = (AppboxStoreListData, Boolean) -> Unit

    /**
     * Every item gets horizontalMargin on the left and right. Between neighbouring items the gap
     * is verticalMargin, and the two list ends get the larger firstTopOrEndBottomMargin.
     */
    class StoreListSpacingDecoration(adapter: AppboxStoreListAdapter,
            horizontalMargin: Int, verticalMargin: Int, firstTopOrEndBottomMargin: Int
    ) : ListItemDecoration(adapter, horizontalMargin, verticalMargin, firstTopOrEndBottomMargin
    ) {
        override fun getItemOffsets(outRect: Rect,
                view: View, parent: RecyclerView, state: RecyclerView.State) {
            // For a view being removed, getChildAdapterPosition returns NO_POSITION (-1), which
            // normally falls to the else branch. With an empty adapter, however, itemCount - 1 is
            // also -1, so the last-item branch wins.
            val itemPosition = parent.getChildAdapterPosition(view)
            outRect.left = horizontalMargin
            outRect.right = horizontalMargin
            // Example with 3 items: position 0 gets top = firstTop, bottom = 0; position 1 gets
            // top = verticalMargin; position 2 gets top = verticalMargin, bottom = firstTop. A
            // single item matches the 0 branch first, so it gets no bottom margin.
            when (itemPosition) {
                0 -> {
                    outRect.top = firstTopOrEndBottomMargin
                    outRect.bottom = 0
                }
                adapter!!.itemCount - 1 -> {
                    outRect.top = verticalMargin
                    outRect.bottom = firstTopOrEndBottomMargin
                }
                else -> {
                    outRect.top = verticalMargin
                    outRect.bottom = 0
                }
            }
        }
    }

    override fun triggerRequest() {
        super.triggerRequest()
    }

    override fun executeNewSearch() {
        super.executeNewSearch()
    }

    override fun initLayout() {
        val favoriteContext: Context = requireContext()
        val favoriteActive: Boolean = AppboxStoreFavoriteClient.canUseFavoriteSdk(favoriteContext)

        // The adapter starts with an empty list and is assigned before the RecyclerView setup,
        // because the decoration and setAdapter below both read it.
        adapter = StoreListAdapter(requireContext(), ArrayList(), favoriteActive, this::onClickStore, this::onClickFavoriteIcon)

        val recyclerView = rootView!!.findViewById<AutoPagingRecyclerView>(
                R.id.appbox_store_list_recyclerview
        )

        // This fragment is registered to receive page-end events from the AutoPagingRecyclerView.
        recyclerView.setOnPageEndListener(this)

        recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))

        val adapter = adapter!!
        // Horizontal and vertical gaps both use padding_l, while the list ends use padding_xxl.
        val horizontalMargin =
                resources.getDimensionPixelSize(R.dimen.appbox_store_padding_l)
        val verticalMargin = resources.getDimensionPixelSize(R.dimen.appbox_store_padding_l)
        val firstTopOrEndBottomMargin =
                resources.getDimensionPixelSize(R.dimen.appbox_store_padding_xxl)

        recyclerView.addItemDecoration(
                StoreListSpacingDecoration(
                        adapter,
                        horizontalMargin,
                        verticalMargin,
                        firstTopOrEndBottomMargin
                )
        )
        recyclerView.setAdapter(this.adapter)
        recyclerView.setItemAnimator(null)
        emptyResultTextView.visibility = emptyResultTextViewVisibility
        val swipeRefreshLayout = rootView!!.findViewById<SwipeRefreshLayout>(R.id.appbox_store_list_swipe_refresh_layout)

        // The spinner is stopped at once, and a new search starts through the base implementation
        // directly.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = false
            super.executeNewSearch()
        }
        // The reload button hands the fragment and view to EventAction before requesting again.
        rootView!!.findViewById<Button>(R.id.appbox_store_reload_button).setOnClickListener { view ->
            EventAction.setLambdaAction(arrayOf(this, view))
            super.triggerRequest()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onLoadResponse(response: AppboxStoreListResponse) {
        super.onLoadResponse(response)
    }

    override fun onLoadError(e: AppboxError?) {
        // When page is 0, the error layout is shown. Any other page keeps the loaded list and
        // shows an indefinite snackbar whose reload action calls triggerRequest again. For
        // example, a failure with page 2 shows the snackbar.
        if (page == 0) {
            errorLayout.setVisibility(View.VISIBLE)
        } else {
            errorSnackBar =
                    Snackbar.make(rootView, R.string.appbox_store_list_loading_error_message, Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.appbox_store_reload) { view ->
                                EventAction.setLambdaAction(arrayOf(this, view))
                                super.triggerRequest()
                            }
            errorSnackBar?.show()
        }
    }

    override fun onError(e: AppboxError?) {
        // Handled on the UI thread through a DispatchRunnable holding this fragment, 27 and the
        // error.
        AppboxCoreUtil.runOnUiThread(jp.quavalor.appbox.coupon.ui.fragment.DispatchRunnable(this, 27, e))
    }

    override fun onClickStore(store: AppboxStoreListData) {
        super.onClickStore(store)
    }

    override fun checkFavoriteStatus() {
        super.checkFavoriteStatus()
    }

    override fun onClickFavoriteIcon(store: AppboxStoreListData, isFavorite: Boolean) {
        super.onClickFavoriteIcon(store, isFavorite)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The ids that initLayout looks up with rootView!! come from this layout.
        return inflater.inflate(R.layout.appbox_store_list_fragment, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Only forwards to the base class, as do the remaining overrides.
     */
    override fun onPageEnd() {
        super.onPageEnd()
    }

    override fun onReturnFromStoreDetail() {
        super.onReturnFromStoreDetail()
    }

    override fun onComplete(response: AppboxStoreListResponse) {
        super.onComplete(response)
    }
}
