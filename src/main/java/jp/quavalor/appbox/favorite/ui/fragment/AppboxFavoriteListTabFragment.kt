/*
 * Loads the favorite category list and then shows either a single favorite list directly or a
 * tabbed pager with one list per category. onViewCreated binds the views, wires the reload button
 * and starts the request. The client answers through onComplete or onError, which switch to the UI
 * thread, drop the result if the fragment has no context, set progress and error visibility, and
 * then call the overridable onLoadResponse or onLoadError. Tracking events go out on resume and
 * pause, and a tab selection reports the selected category's id.
 */
package jp.quavalor.appbox.favorite.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxCategory
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.favorite.R
import jp.quavalor.appbox.favorite.sdk.AppboxFavoriteCategoryClient
import jp.quavalor.appbox.favorite.ui.adapter.AppboxFavoriteListTabAdapter
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventFavorite

/**
 * お気に入り一覧（カテゴリリスト）Fragment
 *
 */
public open class AppboxFavoriteListTabFragment : Fragment(), AppboxAsyncCallback<AppboxCategoryListResponse> {

    /**
     * These views are looked up in each onViewCreated, before child fragments add views with the
     * same ids, so they must not be read before that.
     */
    lateinit var progressBar: ProgressBar

    lateinit var errorLayout: ViewGroup

    lateinit var viewPager: ViewPager2

    lateinit var tabLayout: TabLayout

    lateinit var rootView: View

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // rootView must be assigned before initLayout, because initLayout looks up the reload
        // button through it.
        rootView = view
        progressBar = view.findViewById(R.id.appbox_favorite_progressbar)
        errorLayout = view.findViewById(R.id.appbox_favorite_error_layout)
        viewPager = view.findViewById(R.id.appbox_favorite_tab_view_pager)
        tabLayout = view.findViewById(R.id.appbox_favorite_tab_layout)

        initLayout()

        // Runs after all views are assigned, since triggerRequest sets visibility on progressBar
        // and errorLayout.
        triggerRequest()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.appbox_favorite_list_tab_fragment, container, false)

    override fun onResume() {
        super.onResume()
        // Paired with disappear in onPause, so each visible period is reported once at its start
        // and once at its end.
        AppboxTrackEventFavorite.appear(requireContext())
    }

    override fun onPause() {
        super.onPause()
        AppboxTrackEventFavorite.disappear(requireContext())
    }

    /**
     * レイアウトの初期化もろもろ
     *
     */
    open fun initLayout() {
        // リロードボタン
        rootView.findViewById<Button>(R.id.appbox_favorite_reload_button).setOnClickListener {
            // Reload repeats the same request: the progress bar shows and the error layout hides
            // again.
            triggerRequest()
        }
    }

    /**
     * 一覧取得のリクエスト
     *
     */
    open fun triggerRequest() {
        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE

        val context = requireContext()
        // The fragment is the callback, so the result comes back through onComplete or onError.
        AppboxFavoriteCategoryClient.getCategoryList(context, this)
    }

    /**
     * 一覧表示Callback
     *
     * @param categoryList AppboxCategoryListResponse
     */
    override fun onComplete(categoryList: AppboxCategoryListResponse) {
        AppboxCoreUtil.runOnUiThread {
            // If the fragment has detached before the callback runs, context is null and the
            // response is dropped, because the view and child-fragment work below needs an
            // attached fragment.
            context ?: return@runOnUiThread
            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE
            onLoadResponse(categoryList)
        }
    }

    /**
     * UI初期化
     *
     * @param response AppboxCategoryListResponse
     */
    open fun onLoadResponse(response: AppboxCategoryListResponse) {
        // An empty category list returns with both progress and error hidden, so nothing is shown.
        if (response.categoryList.isEmpty()) return
        // Exactly one category skips the tabs and shows its list directly.
        if (response.categoryList.size == 1) {
            showFavoriteListWithoutTab(response.categoryList.first())
        } else {
            showFavoriteListWithTab(response)
        }
    }

    /**
     * IndexにTabを表示した場合の表示
     *
     */
    open fun showFavoriteListWithTab(response: AppboxCategoryListResponse) {
        viewPager.adapter = AppboxFavoriteListTabAdapter(this, response.categoryList)
        val limit = response.categoryList.size
        val maxLimit = viewPager.resources.getInteger(R.integer.appbox_favorite_tab_off_screen_page_limit)
        // The off-screen page limit is the category count capped by the resource value. With a
        // resource value of 3, for example, 5 categories give 3 and 2 categories give 2.
        viewPager.offscreenPageLimit = if (limit > maxLimit) maxLimit else limit
        // attach requires the adapter set above. Tab titles come from the category names, indexed
        // by the same positions the pages use.
        TabLayoutMediator(tabLayout, viewPager) { tab, pos ->
            tab.text = response.categoryList[pos].name
        }.attach()
        // The listener keeps the same response, so a tab position indexes the same list the pages
        // were built from.
        tabLayout.addOnTabSelectedListener(OnPagerTabChangeListener(response))
    }

    /**
     * IndexにTabを表示しない場合の表示
     *
     */
    open fun showFavoriteListWithoutTab(category: AppboxCategory) {
        // Pager and tabs are hidden, and the list goes into the appbox_favorite_list_fragment
        // container instead.
        viewPager.visibility = View.GONE
        tabLayout.visibility = View.GONE
        childFragmentManager.beginTransaction().apply {
            // replace swaps out any list added by an earlier load rather than stacking a second
            // one.
            replace(
                R.id.appbox_favorite_list_fragment,
                AppboxFavoriteListFragment.newInstance(category.moduleName)
            )
            commit()
        }
    }

    /**
     * 取得失敗時に通知するCallback
     *
     * @param appboxError AppboxError
     */
    public override fun onError(appboxError: AppboxError) {
        AppboxCoreUtil.runOnUiThread {
            context ?: return@runOnUiThread
            progressBar.visibility = View.GONE
            // The error layout holds the reload button, so a failed load can be retried from here.
            errorLayout.visibility = View.VISIBLE
            onLoadError(appboxError)
        }
    }

    /**
     * 取得失敗時に通知するCallback
     *
     * @param error AppboxError
     */
    open fun onLoadError(error: AppboxError?) {
    }

    /**
     * タブ切替時の情報更新用Listenerクラス
     *
     */
    inner class OnPagerTabChangeListener(private val response: AppboxCategoryListResponse) :
        TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // A null tab is ignored, and no event is sent for it.
            if (tab != null) {
                val context = requireContext()
                val selectedCategory = response.categoryList[tab.position]
                AppboxTrackEventFavorite.tabActive(context, selectedCategory.id)
            }
        }

        /**
         * Reselecting a tab sends no tracking event.
         */
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        /**
         * Leaving a tab sends no event either; only selection is tracked.
         */
        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }
    }
}
