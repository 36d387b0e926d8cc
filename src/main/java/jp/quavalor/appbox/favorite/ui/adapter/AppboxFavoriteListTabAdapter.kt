/*
 * Supplies one AppboxFavoriteListFragment page per category to a ViewPager2, built from that
 * category's moduleName. The page count equals the category list's size, and the pages belong to
 * the given fragment.
 */
package jp.quavalor.appbox.favorite.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import jp.quavalor.appbox.core.sdk.model.AppboxCategory
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteListFragment

open class AppboxFavoriteListTabAdapter(
    fragment: Fragment,
    val categoryList: List<AppboxCategory>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = categoryList.size

    override fun createFragment(position: Int): Fragment =
        AppboxFavoriteListFragment.newInstance(categoryList[position].moduleName)
}
