/*
 * Supplies one paged list fragment per category. Page position n maps to categoryList[n], and that
 * category's id is passed together with the shared columnSize.
 */
package jp.quavalor.appbox.catalog.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogListFragment
import jp.quavalor.appbox.core.sdk.model.AppboxCategory

open class AppboxCatalogListTabAdapter(
    fragment: Fragment,
    val columnSize: Int,
    val categoryList: List<AppboxCategory>,
) : FragmentStateAdapter(fragment) {

    /**
     * An empty categoryList gives zero pages, so this is never called.
     */
    override fun createFragment(position: Int): Fragment {
        val categoryId = categoryList[position].id
        return AppboxCatalogListFragment.newInstance(categoryId, columnSize)
    }

    override fun getItemCount(): Int = categoryList.size
}
