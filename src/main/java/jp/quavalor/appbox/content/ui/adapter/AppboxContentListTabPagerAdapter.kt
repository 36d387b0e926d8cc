/*
 * Feeds a ViewPager2 one content list page per category, in list order. Each page is a list
 * fragment for that category's id, and all pages share the same column count.
 */
package jp.quavalor.appbox.content.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import jp.quavalor.appbox.content.ui.fragment.AppboxContentListFragment
import jp.quavalor.appbox.core.sdk.model.AppboxCategory

internal open class AppboxContentListTabPagerAdapter(
    fragment: Fragment,
    val columnSize: Int,
    val categoryList: List<AppboxCategory>,
) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment {
        val category = categoryList[position]
        return AppboxContentListFragment.newInstance(category.id, columnSize)
    }

    override fun getItemCount(): Int {
        return categoryList.size
    }
}
