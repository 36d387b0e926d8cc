/*
 * Customizes the SDK's tabbed catalog list, showing one category per tab or a single embedded
 * list. After the superclass loads categories, it calls one of the two show methods. The tabbed
 * path fills a ViewPager2 with CatalogListTabAdapter and caps the off-screen page count. It then
 * titles the tabs with TabLayoutMediator and reports each tab selection for tracking. The
 * single-category path hides the pager and tabs and places a CatalogListFragment as a child,
 * passing the category id and column count as arguments.
 */
package app.catalog.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.catalog.ui.CatalogListTabAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogListTabFragment
import jp.quavalor.appbox.core.sdk.model.AppboxCategory
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventCatalog

/**
 * タブ表示をおこなうことができる商品カタログリストのフラグメント
 */
class CatalogTabFragment : AppboxCatalogListTabFragment() {

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }



    /**
     * Bound to the reload button in initLayout; it re-runs the category request.
     */
    fun onRetryClick(view: View) {
        triggerRequest()
    }

    /**
     * カテゴリーリストでタブを表示するパターン
     */
    @Suppress("DuplicatedCode")
    override fun showCatalogListWithTab(displayCategories: List<AppboxCategory>) {
        // タブでカタログリストを表示
        viewPager.adapter = CatalogListTabAdapter(this, columnCount, displayCategories)
        // The off-screen page limit is the smaller of the configured value and the category count.
        // For example, with a configured value of 3, five categories give 3 and two categories
        // give 2. The list must not be empty, because a count of 0 is not a value ViewPager2
        // accepts.
        val pageLimit = resources.getInteger(R.integer.appbox_catalog_list_tab_off_screen_page_limit)
        viewPager.offscreenPageLimit =
            if (displayCategories.size > pageLimit)
                pageLimit
            else
                displayCategories.size

        // Tab タイトルの設定
        TabLayoutMediator(
            tabLayout,
            viewPager
        ) { tab, position -> tab.text = displayCategories[position].name }.attach()

        // The same displayCategories list backs the adapter, the tab titles and this listener, so
        // a tab position indexes the same category in all three.
        tabLayout.addOnTabSelectedListener(TabSelectionListener(displayCategories))
    }

    /**
     * カテゴリーリストで単一カテゴリーを表示するパターン
     */
    override fun showCatalogListWithoutTab(categoryId: Int) {
        // Both views are hidden because this path shows the list in a child container instead of
        // in the pager.
        viewPager.visibility = View.GONE
        tabLayout.visibility = View.GONE

        // タブなしでカタログリストを子フラグメントとして表示する
        val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
        val fragment: Fragment = CatalogListFragment()
        val args = Bundle()
        // These plain string keys are how the child list fragment receives its category and column
        // count.
        args.putInt("KEY_CATEGORY_ID", categoryId)
        args.putInt("KEY_COLUMN_SIZE", columnCount)
        fragment.arguments = args
        // replace swaps out any list fragment already in the container, so calling this again does
        // not stack child fragments.
        transaction.replace(R.id.appbox_catalog_list_fragment, fragment)
        // This commit runs even after the parent's state has been saved, and in that case the
        // change can be lost on restore.
        transaction.commitAllowingStateLoss()
    }

    override fun initLayout() {
        // リトライボタンのクリックイベント
        val reloadButton: Button = rootView.findViewById(R.id.appbox_catalog_reload_button)
        reloadButton.setOnClickListener { onRetryClick(it) }
    }

    override fun onComplete(response: AppboxCategoryListResponse) {
        super.onComplete(response)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.appbox_catalog_list_tab_fragment, container, false)
    }

    override fun onError(e: AppboxError) {
        super.onError(e)
    }

    override fun onLoadError(e: AppboxError) {
        super.onLoadError(e)
    }

    override fun onLoadResponse(response: AppboxCategoryListResponse) {
        super.onLoadResponse(response)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun triggerRequest() {
        super.triggerRequest()
    }

    /**
     * An inner class, so that it can reach the fragment's requireContext. It keeps its own
     * reference to the category list it was built with.
     */
    inner class TabSelectionListener(val categories: List<AppboxCategory>): TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab != null) {
                // Reports the selected tab's category id. The fragment must still be attached,
                // because requireContext throws otherwise.
                AppboxTrackEventCatalog.tabActive(
                    requireContext(),
                    categories[tab.position].id
                )
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            // no op
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
            // no op
        }
    }
}
