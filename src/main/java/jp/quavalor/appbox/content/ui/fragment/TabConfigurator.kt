/*
 * Sets each tab's title for a TabLayoutMediator from a list whose element type depends on mode:
 * categories for TAB_TYPE_CONTENT, published layout tabs for any other mode.
 */
package jp.quavalor.appbox.content.ui.fragment

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import jp.quavalor.appbox.core.sdk.model.AppboxCategory
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutTab

internal class TabConfigurator(private val mode: Int,
                               tabContents: List<*>
) : TabLayoutMediator.TabConfigurationStrategy {

    private val tabContents = tabContents

    override fun onConfigureTab(tab: TabLayout.Tab, index: Int) {

        // In TAB_TYPE_CONTENT mode, titles are the category names, as in AppboxContentListTabFragment.
        when (mode) {

            // index is the tab's page position, so tabContents needs at least as many entries as
            // there are pages, in page order.
            TAB_TYPE_CONTENT -> tab.text = (tabContents[index] as AppboxCategory).name
            else -> tab.setText((tabContents[index] as AppboxPublishedLayoutTab).label)
        }
    }

    companion object {

        const val TAB_TYPE_CONTENT = 0
    }
}
