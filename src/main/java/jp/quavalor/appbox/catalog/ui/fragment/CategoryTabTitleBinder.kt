/*
 * Supplies TabLayoutMediator with tab titles: each tab gets the name of the category at its
 * position in displayCategories, whatever the variant value is.
 */
package jp.quavalor.appbox.catalog.ui.fragment

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import jp.quavalor.appbox.core.sdk.model.AppboxCategory
import jp.quavalor.appbox.telretor.ui.fragment.AppboxTelretorFragment

class CategoryTabTitleBinder (
    private val variant: Int,
    private val displayCategories: List<AppboxCategory>
) : TabLayoutMediator.TabConfigurationStrategy {

    /**
     * Codes that the constructor's variant is matched against; any other value falls to the else
     * branch.
     */
    companion object {
        private const val TAG_CATALOG = 0
        private const val TAG_TELRETOR = 1
        private const val TAG_CATALOG_DETAIL = 2
    }

    /**
     * Position indexes displayCategories directly, so the mediator's page count must not exceed
     * the list size, or an IndexOutOfBoundsException is thrown.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {

        when (variant) {
            TAG_CATALOG ->{
                tab.text = displayCategories[position].name
            }
            TAG_TELRETOR -> {
                tab.text = displayCategories[position].name
            }

            TAG_CATALOG_DETAIL ->{
                tab.text = displayCategories[position].name
            }

            else ->{
                tab.text = displayCategories[position].name
            }
        }

    }
}
