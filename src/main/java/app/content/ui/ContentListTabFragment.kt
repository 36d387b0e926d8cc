/*
 * Shows content lists grouped by category. The category list is loaded first, and the number of
 * categories to display decides the layout. With one category, a single ContentListFragment is
 * embedded and the pager and tabs are hidden. With more, a ViewPager gets one page per category
 * and a TabLayout gets matching labels. The category response is queued on the UI thread through a
 * DispatchRunnable. TabSelectedListener reports each selected tab by looking up the category at
 * the tab's position, so it must receive the same list that was given to the pager adapter and the
 * tab mediator.
 */
package app.content.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import jp.quavalor.appbox.content.ui.adapter.AppboxContentListTabPagerAdapter

import jp.co.ma_go.R
import jp.quavalor.appbox.content.ui.fragment.AppboxContentListTabFragment
import jp.quavalor.appbox.core.sdk.AppboxCoreUtil
import jp.quavalor.appbox.core.sdk.model.AppboxCategory
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventContent
import jp.quavalor.appbox.coupon.ui.fragment.DispatchRunnable

class ContentListTabFragment : AppboxContentListTabFragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * This is an inner class so that it can reach the fragment's requireContext() when reporting a
     * tab.
     */
    inner class TabSelectedListener(displayCategories: List<AppboxCategory>) :
        TabLayout.OnTabSelectedListener {
        val categories = displayCategories

        /**
         * Only a new selection is tracked. Reselecting a tab and leaving a tab do nothing.
         */
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab != null) {
                // The tab position is used directly as an index into categories, which is valid
                // because the tabs were built from this same list.
                AppboxTrackEventContent.tabActive(requireContext(), categories[tab.position].id)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.appbox_content_list_tab_fragment, container, false)
    }

    override fun initLayout() {
        rootView.findViewById<Button>(R.id.appbox_content_reload_button).apply {
            setOnClickListener { triggerRequest() }
        }
    }

    override fun triggerRequest() = super.triggerRequest()
    override fun onComplete(response: AppboxCategoryListResponse) =
        AppboxCoreUtil.runOnUiThread(DispatchRunnable(this, 15, response))
    override fun onError(error: AppboxError) = super.onError(error)
    override fun onPause() = super.onPause()
    override fun onResume() = super.onResume()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
    override fun onLoadError(error: AppboxError) = super.onLoadError(error)
    override fun onLoadResponse(response: AppboxCategoryListResponse) {
        val displayCategories = response.displayTabCategoryList()
        // With no categories to display, nothing is shown. With exactly one, its id goes to the
        // tabless list. With two or more, tabs are built.
        if (displayCategories.isEmpty()) {
            return
        } else if (displayCategories.size == 1) {
            showContentListWithOutTab(displayCategories.first().id)
        } else {
            showContentListWithTab(displayCategories)
        }
    }

    /**
     * The lint warning is suppressed because the transaction is committed at the end of the run
     * block, not right where it is created.
     */
    @SuppressLint("CommitTransaction")
    override fun showContentListWithOutTab(categoryId: Int) {
        viewPager.visibility = View.GONE
        tabLayout.visibility = View.GONE
        childFragmentManager.beginTransaction().run {
            replace(
                R.id.appbox_content_list_fragment,
                ContentListFragment().apply {
                    // The new list fragment receives the category id and column size under
                    // KEY_CATEGORY_ID and KEY_COLUMN_SIZE. The run block returns the filled bundle
                    // through `this`.
                    arguments = Bundle().run {
                        putInt("KEY_CATEGORY_ID", categoryId)
                        putInt("KEY_COLUMN_SIZE", columnSize)
                        this
                    }
                }
            )
            // commitAllowingStateLoss lets the replacement go ahead even after the fragment's
            // state has been saved, although the change may then be missing after a restore.
            commitAllowingStateLoss()
        }
    }

    override fun showContentListWithTab(displayCategories: List<AppboxCategory>) {
        viewPager.adapter =
            AppboxContentListTabPagerAdapter(
                this,
                columnSize,
                displayCategories
            )
        val pageLimit = resources.getInteger(R.integer.appbox_content_list_tab_off_screen_page_limit)
        // The number of pages kept off screen is capped by the integer resource. For example, with
        // a limit of 3, five categories give 3 and two categories give 2.
        viewPager.offscreenPageLimit =
            if (displayCategories.size > pageLimit)
                pageLimit
            else displayCategories.size
        // The mediator labels each tab with the name of the category at that position and links
        // tab and pager selection once attach() is called.
        TabLayoutMediator(
            tabLayout, viewPager
        ) { tab, position -> tab.text = displayCategories[position].name }.attach()
        // This listener only records tab selection. Switching pages is handled by the mediator
        // attached above.
        tabLayout.addOnTabSelectedListener(TabSelectedListener(displayCategories))
    }
}
