/*
 * Loads a category list and shows content for it. Once the view exists, the fragment looks up its
 * views, wires a reload button and asks AppboxContentCategoryClient for the list, passing itself
 * as the callback. Both callback paths switch to the UI thread and hide the progress bar; a
 * failure shows the error layout, and a success hands the response on. One display category gets a
 * single AppboxContentListFragment in a child container, while several get a ViewPager2 linked to
 * a TabLayout whose selections are tracked. List appear and disappear events are tracked on resume
 * and pause.
 */
package jp.quavalor.appbox.content.ui.fragment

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
import jp.quavalor.appbox.content.R
import jp.quavalor.appbox.content.sdk.AppboxContentCategoryClient
import jp.quavalor.appbox.content.ui.adapter.AppboxContentListTabPagerAdapter
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.callback.AppboxAsyncCallback
import jp.quavalor.appbox.core.sdk.model.AppboxCategory
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventContent
import jp.quavalor.appbox.nocodetracking.sdk.action.EventAction

open class AppboxContentListTabFragment : Fragment(), AppboxAsyncCallback<AppboxCategoryListResponse> {

    /**
     * These views are looked up in each onViewCreated, before child fragments add views with the
     * same ids, so they can only be touched after that. Before that, access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var progressBar: ProgressBar
    lateinit var errorLayout: ViewGroup
    lateinit var viewPager: ViewPager2
    lateinit var tabLayout: TabLayout
    /**
     * Read lazily on first use, so the arguments must be set before then. Only a null arguments
     * Bundle throws; a missing key makes getInt return 0 instead.
     */
    val columnSize by lazy { arguments?.getInt(PARAM_COLUMN_SIZE) ?: throw IllegalArgumentException("カラム数を指定してください") }

    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.appbox_content_list_tab_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before initLayout and triggerRequest, because both read the views.
        rootView = view
        progressBar = view.findViewById(R.id.appbox_content_progressbar)
        errorLayout = view.findViewById(R.id.appbox_content_error_layout)
        viewPager = view.findViewById(R.id.appbox_content_tab_view_pager)
        tabLayout = view.findViewById(R.id.appbox_content_tab_layout)
        this.initLayout()
        this.triggerRequest()
    }

    /**
     * The callback may arrive on a background thread. Once the fragment has no context it is
     * detached, so the block returns without touching the views.
     */
    override fun onComplete(categoryListResponse: AppboxCategoryListResponse) {
        AppboxCoreUtil.runOnUiThread { // UI スレッドで実行する
            if(context == null){
                return@runOnUiThread
            }
            progressBar.visibility = View.GONE
            errorLayout.visibility = View.GONE
            onLoadResponse(categoryListResponse)
        }
    }

    /**
     * The progress bar gives way to the error layout, whose reload button retries. Subclasses can
     * react further through onLoadError.
     */
    override fun onError(e: AppboxError) {
        AppboxCoreUtil.runOnUiThread { // UI スレッドで実行する
            if(context == null){
                return@runOnUiThread
            }
            progressBar.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
            onLoadError(e)
        }
    }

    /**
     * Pairs with listDisappear in onPause, so each visible period of the list is reported once.
     */
    override fun onResume() {
        super.onResume()
        // コンテンツを閲覧した場合は計測する
        AppboxTrackEventContent.listAppear(requireContext())
    }

    override fun onPause() {
        super.onPause()
        // コンテンツの閲覧が終わった場合は計測する
        AppboxTrackEventContent.listDisappear(requireContext())
    }

    /**
     * Indexes displayCategories by tab position. This matches because the mediator built the tabs
     * from the same list in the same order.
     */
    inner class OnPagerTabSelectedListener(
        private val displayCategories: List<AppboxCategory>
    ): TabLayout.OnTabSelectedListener{
        override fun onTabSelected(tab: TabLayout.Tab?) {
            // The listener's signature and the tab are passed to EventAction before the tab
            // activation is tracked.
            EventAction.setAction(
                "com.google.android.material.tabs.TabLayout\$OnTabSelectedListener#onTabSelected",
                arrayOf(tab)
            )
            if(tab != null) {
                AppboxTrackEventContent.tabActive(requireContext(), displayCategories[tab.position].id)
            }

        }
        override fun onTabUnselected(tab: TabLayout.Tab?) {}
        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    open fun initLayout() {
        // Retrying only calls triggerRequest again, which resets the progress and error views
        // before the new request.
        rootView.findViewById<Button>(R.id.appbox_content_reload_button).setOnClickListener {
            EventAction.setLambdaAction(arrayOf<Any>(this, it))
            this.triggerRequest()
        }
    }

    /**
     * Shows the progress bar and hides any earlier error; the response then arrives in onComplete
     * or onError.
     */
    open fun triggerRequest() {
        progressBar.visibility = View.VISIBLE
        errorLayout.visibility = View.GONE
        AppboxContentCategoryClient.getCategoryList(requireContext(), this)
    }

    open fun onLoadResponse(response: AppboxCategoryListResponse) {
        val displayCategories = response.displayTabCategoryList()
        // With no display categories nothing is shown, and the progress and error views stay
        // hidden.
        if(displayCategories.isEmpty()) {
            return
        }
        if(displayCategories.size == 1) {
            this.showContentListWithOutTab(displayCategories.first().id)
        }
        else {
            this.showContentListWithTab(displayCategories)
        }
    }

    open fun onLoadError(e: AppboxError) {}

    /**
     * Hides the pager and tabs and places one list for the category in the child container.
     */
    open fun showContentListWithOutTab(categoryId: Int) {
        viewPager.visibility = View.GONE
        tabLayout.visibility = View.GONE
        // タブなしのフラグメントを追加
        val tabLessFragment = AppboxContentListFragment.newInstance(categoryId, columnSize)
        // State loss is allowed because this runs from the async callback, possibly after state
        // was saved; the replace can then be lost on restore.
        childFragmentManager.beginTransaction().replace(R.id.appbox_content_list_fragment, tabLessFragment).commitAllowingStateLoss()
    }

    open fun showContentListWithTab(displayCategories: List<AppboxCategory>) {
        // ViewPager2 - Adapter 設定
        viewPager.adapter = AppboxContentListTabPagerAdapter(this, columnSize, displayCategories)
        val configuredOffscreenPageLimit =
            this.resources.getInteger(R.integer.appbox_content_list_tab_off_screen_page_limit)
        // Caps pages kept off screen at the configured limit. For example, with a limit of 3, five
        // categories give 3 and two categories give 2.
        val resolvedOffscreenPageLimit = when (displayCategories.size > configuredOffscreenPageLimit) {
            true -> configuredOffscreenPageLimit
            else -> displayCategories.size
        }
        viewPager.offscreenPageLimit = resolvedOffscreenPageLimit
        // TabLayout - ViewPager2 リンク
        TabLayoutMediator(tabLayout, viewPager){ tab, position ->
            tab.text = displayCategories[position].name
        }.attach()
        // タブ選択時に計測する
        tabLayout.addOnTabSelectedListener(OnPagerTabSelectedListener(displayCategories))
    }

    companion object{
        const val PARAM_COLUMN_SIZE = "PARAM_COLUMN_SIZE"

        @JvmStatic
        fun newInstance(columnSize: Int): AppboxContentListTabFragment {
            val fragment = AppboxContentListTabFragment()
            val bundle = Bundle()
            bundle.putInt(PARAM_COLUMN_SIZE, columnSize)
            fragment.arguments = bundle
            return fragment
        }
    }
}
