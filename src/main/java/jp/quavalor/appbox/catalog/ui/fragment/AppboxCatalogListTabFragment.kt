/*
 * Loads the catalog's categories asynchronously and shows them either as swipeable tabs or as a
 * single embedded list. onViewCreated binds the views, wires the reload button and calls
 * triggerRequest. triggerRequest shows the progress bar and asks AppboxCatalogCategoryClient for
 * the category list, passing this fragment as the callback. onComplete and onError hop to the UI
 * thread, ignore results once the fragment has no context, and hand off to onLoadResponse or
 * onLoadError. Resume and pause send appear and disappear tracking events for the list.
 */
package jp.quavalor.appbox.catalog.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import jp.quavalor.appbox.catalog.R
import jp.quavalor.appbox.catalog.sdk.AppboxCatalogCategoryClient
import jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogListTabAdapter
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxCategory
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCatalog
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

/**
 *
 * カテゴリタブ付きカタログ一覧のFragment
 */
open class AppboxCatalogListTabFragment : Fragment(), AppboxAsyncCallback<AppboxCategoryListResponse> {

    companion object {
        /**
         * Bundle key that newInstance writes and columnCount reads back.
         */
        const val KEY_COLUM_COUNT = "KEY_COLUMN_COUNT"

        /**
         *
         * インスタンスを作成する
         * @param columnCount 横カラム数
         */
        fun newInstance(columnCount: Int): AppboxCatalogListTabFragment {
            // Storing the count in arguments lets it survive when the framework recreates the
            // fragment.
            return AppboxCatalogListTabFragment().apply {
                val bundle = Bundle()
                bundle.putInt(KEY_COLUM_COUNT, columnCount)
                arguments = bundle
            }
        }
    }

    /**
     * `Fragment`のViewを保持
     */
    lateinit var rootView: View
    /**
     * These views are looked up in each onViewCreated, before child fragments add views with the
     * same ids. They must not be read before onViewCreated sets them, or lateinit throws.
     */
    lateinit var progressBar: ProgressBar
    lateinit var errorLayout: ViewGroup
    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout
    /**
     * Read once on first use. Only a missing arguments Bundle throws; a Bundle without the key
     * gives Bundle.getInt's default of 0.
     */
    val columnCount: Int by lazy { arguments?.getInt(KEY_COLUM_COUNT) ?: throw IllegalArgumentException("カラム数が指定されていません") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.appbox_catalog_list_tab_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        progressBar = view.findViewById(R.id.appbox_catalog_progressbar)
        errorLayout = view.findViewById(R.id.appbox_catalog_error_layout)
        viewPager = view.findViewById(R.id.appbox_catalog_tab_view_pager)
        tabLayout = view.findViewById(R.id.appbox_catalog_tab_layout)
        // レイアウトの初期化
        initLayout()
        // Must run after the lateinit views above are assigned, since triggerRequest writes their
        // visibility.
        triggerRequest()
    }

    // region Lifecycle

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so each visible period is bracketed by an appear event and the
        // disappear event in onPause.
        AppboxTrackEventCatalog.listAppear(requireContext())
    }

    override fun onPause() {
        super.onPause()
        AppboxTrackEventCatalog.listDisappear(requireContext())
    }

    // endregion Lifecycle

    // region AppboxAsyncCallback

    override fun onComplete(response: AppboxCategoryListResponse) {
        // The client may call back off the main thread, so the view changes are posted to the UI
        // thread.
        AppboxCoreUtil.runOnUiThread {
            // Fragment破棄後の呼び出しの場合は何もしない
            if (context == null) return@runOnUiThread

            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE
            onLoadResponse(response)
        }
    }

    override fun onError(error: AppboxError) {
        // Shows the error layout, which holds the reload button that calls triggerRequest again.
        AppboxCoreUtil.runOnUiThread {
            // Fragment破棄後の呼び出しの場合は何もしない
            if (context == null) return@runOnUiThread

            progressBar.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
            onLoadError(error)
        }
    }

    // endregion AppboxAsyncCallback

    /**
     * レイアウトを初期化する
     */
    open fun initLayout() {
        // 再読み込みボタン
        rootView.findViewById<Button>(R.id.appbox_catalog_reload_button).setOnClickListener {
            // Records the click and its view with EventAction before the reload starts.
            EventAction.setLambdaAction(arrayOf<Any?>(this, it))
            triggerRequest()
        }
    }

    /**
     * カタログリクエストを発行する
     */
    open fun triggerRequest() {
        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        // Passing this routes the result to onComplete or onError.
        AppboxCatalogCategoryClient.getCategoryList(requireContext(), this)
    }

    /**
     * カテゴリ一覧のレスポンスが返却された際の処理
     */
    open fun onLoadResponse(response: AppboxCategoryListResponse) {
        val displayCategories = response.displayTabCategoryList()
        // With zero categories both the progress bar and the error layout stay hidden, leaving the
        // area blank. With one category, the list is embedded without tabs. With two or more, for
        // example three, tabs are built and the off-screen page limit is min(3, the integer
        // resource).
        if (displayCategories.isEmpty()) {
            // 表示するカテゴリが存在しない場合は一旦何もしない
        } else if (displayCategories.size == 1) {
            // 表示するカテゴリが存在する場合かつ1つの場合は、タブ表示ではなく1つのカテゴリのみを表示する
            showCatalogListWithoutTab(displayCategories.first().id)
        } else {
            // 表示するカテゴリが存在する場合かつ2つ以上ある場合は、タブ表示する
            showCatalogListWithTab(displayCategories)
        }
    }

    /**
     * カテゴリ一覧のタブを表示する
     *
     * @param displayCategories 表示するカテゴリ一覧
     */
    open fun showCatalogListWithTab(displayCategories: List<AppboxCategory>) {
        // カテゴリのViewPagerにアダプタを設定する
        viewPager.adapter = AppboxCatalogListTabAdapter(this@AppboxCatalogListTabFragment, columnCount, displayCategories)
        // カテゴリの先読みページ数を設定する
        viewPager.offscreenPageLimit = displayCategories.size.coerceAtMost(resources.getInteger(R.integer.appbox_catalog_list_tab_off_screen_page_limit))
        // TabLayoutとViewPagerを関連付ける
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = displayCategories[position].name
        }.attach()
        // Tab positions index the same displayCategories list that was given to the adapter and
        // the mediator, so a position maps to the matching category id.
        tabLayout.addOnTabSelectedListener(TabChangeListener(displayCategories))
    }

    /**
     * カテゴリ一覧のタブを表示しない
     *
     * @param categoryId 表示するカテゴリID
     */
    open fun showCatalogListWithoutTab(categoryId: Int) {
        // タブ表示を行わない
        viewPager.visibility = View.GONE
        // The embedded list goes into the appbox_catalog_list_fragment container. allowStateLoss
        // lets the commit run even if the result arrives after the state has been saved.
        tabLayout.visibility = View.GONE
        // ID固定の場合の処理
        childFragmentManager.commit(allowStateLoss = true) { replace(R.id.appbox_catalog_list_fragment, AppboxCatalogListFragment.newInstance(categoryId, columnCount)) }
    }

    /**
     * カテゴリの取得エラーが返却された際の処理
     */
    open fun onLoadError(error: AppboxError) {
    }

    /**
     * カテゴリのタブが押下された際のイベントハンドラ
     *
     * @param displayCategories 表示対象のカテゴリ一覧
     */
    inner class TabChangeListener(private val displayCategories: List<AppboxCategory>) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Reports the selection to EventAction, keyed by the listener interface's method
            // signature.
            EventAction.setAction(
                "com.google.android.material.tabs.TabLayout\$OnTabSelectedListener#onTabSelected",
                arrayOf<Any?>(tab)
            )
            // A null tab sends no tracking event. Otherwise the tab's position is resolved to its
            // category id for the tabActive event.
            tab?.let { AppboxTrackEventCatalog.tabActive(requireContext(), displayCategories[it.position].id) }
        }

        /**
         * Only selections are tracked.
         */
        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }
}
