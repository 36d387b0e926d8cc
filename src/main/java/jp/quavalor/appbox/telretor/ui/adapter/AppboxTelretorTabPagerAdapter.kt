/*
 * Pages a ViewPager2 with one fragment per tab, each built by AppboxTelretorUiManager.getFragment
 * from the tab at that position, with the page count equal to the number of tabs.
 */
package jp.quavalor.appbox.telretor.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import jp.quavalor.appbox.telretor.sdk.model.AppboxPublishedLayoutTab
import jp.quavalor.appbox.telretor.ui.AppboxTelretorUiManager

open class AppboxTelretorTabPagerAdapter(
    fragment: Fragment,
    val tabContents: List<AppboxPublishedLayoutTab>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int {
        return tabContents.size
    }

    override fun createFragment(position: Int): Fragment {
        return AppboxTelretorUiManager.getFragment(tabContents[position])
    }

}
