/*
 * Shows favorite lists split by category once the category request answers. onLoadResponse picks
 * the layout. Several categories get a ViewPager2 wired to a TabLayout that tracks tab selection.
 * One category gets a single FavoriteListFragment, with the pager and tabs hidden. None leaves the
 * screen unchanged. Most lifecycle and callback overrides only delegate to the base fragment.
 */
package jp.quavalor.ibox.sample.ui.appbox.favorite.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import favorite.adapter.FavoriteTabAdapter

import jp.co.ma_go.R
import jp.quavalor.appbox.core.sdk.model.AppboxCategory
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse
import jp.quavalor.appbox.core.sdk.model.AppboxError
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteListTabFragment
import jp.quavalor.appbox.marketing.sdk.tracking.AppboxTrackEventFavorite

import app.favorite.ui.FavoriteListFragment

class CustomAppboxFavoriteListTabFragment: AppboxFavoriteListTabFragment() {

    override fun showFavoriteListWithTab(response: AppboxCategoryListResponse) {
        // The adapter must be set before TabLayoutMediator.attach below, which throws if the pager
        // has no adapter. Tabs and pages both come from categoryList, so their positions match.
        viewPager.apply {
            // Connects adapter to ViewPager2.
            adapter = FavoriteTabAdapter(this@CustomAppboxFavoriteListTabFragment, response.categoryList)
            // Sets the view pooling size (the number of viewing fragments to keep in cache).
            val size = response.categoryList.size
            // The cache is capped at the resource limit. With 5 categories and a limit of 3, it
            // keeps 3 pages. With 2 categories, it keeps 2.
            val maxPoolSize = resources.getInteger(R.integer.appbox_favorite_tab_off_screen_page_limit)
            offscreenPageLimit = if (size > maxPoolSize) maxPoolSize else size
        }
        // Connects ViewPager2 to TabLayout.
        TabLayoutMediator(
            tabLayout,
            viewPager
        ) { tab, position ->
            tab.text = response.categoryList[position].name
        }.attach()
        // Adds a listener to tab select event.
        tabLayout.addOnTabSelectedListener(TabSelectedListener(response))
    }

    /**
     * Here replace swaps out any fragment already in the container, and commit only schedules the
     * transaction rather than running it at once.
     */
    override fun showFavoriteListWithoutTab(category: AppboxCategory) {
        // Hides ViewPager/TabView and shows ListView.
        viewPager.visibility = View.GONE
        tabLayout.visibility = View.GONE
        // Shows ListView.
        childFragmentManager.beginTransaction().run {
            // Grabs the module name of the category.
            val serviceName = category.moduleName
            // Passes the module name to the fragment.
            val args = Bundle().apply {
                putString("KEY_SERVICE", serviceName)
            }
            // Creates the favorite list fragment.
            val itemListFragment = FavoriteListFragment()
            itemListFragment.arguments = args
            // Places the fragment in the list container.
            replace(R.id.appbox_favorite_list_fragment, itemListFragment)
            // Commits the transaction.
            commit()
        }
    }

    override fun initLayout() {
        // Handles the tap to reload process.
        rootView.findViewById<Button>(R.id.appbox_favorite_reload_button).setOnClickListener { triggerRequest() }
    }

    override fun onComplete(categoryList: AppboxCategoryListResponse) {
        super.onComplete(categoryList)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view.
        // initLayout and showFavoriteListWithoutTab look up ids that must exist in this layout.
        return inflater.inflate(R.layout.appbox_favorite_list_tab_fragment, container, false)
    }

    override fun onError(appboxError: AppboxError) {
        super.onError(appboxError)
    }

    override fun onLoadError(appboxError: AppboxError?) {
        super.onLoadError(appboxError)
    }

    override fun onLoadResponse(response: AppboxCategoryListResponse) {
        // Do nothing if category did not returned.
        if (response.categoryList.isEmpty()) {
            return
        }
        // Exactly one category skips the tabs, while two or more, say 4, go to the pager with one
        // page per category.
        if (response.categoryList.size == 1) {
            showFavoriteListWithoutTab(response.categoryList.first())
        } else {
            showFavoriteListWithTab(response)
        }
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
     * The class is inner so it can call the fragment's requireContext. It keeps the response
     * because a tab's position indexes the same categoryList used for the pages.
     */
    inner class TabSelectedListener(
        private val response: AppboxCategoryListResponse
    ) : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {
            
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            // Tracks the category of the selected tab.
            if (tab != null) {
                // requireContext throws if the fragment is detached when the event arrives.
                AppboxTrackEventFavorite.tabActive(requireContext(), response.categoryList[tab.position].id)
            }
        }
    
    }

}
