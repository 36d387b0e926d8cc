/*
 * Creates one catalog list page per category. Each page is a new CatalogListFragment whose
 * arguments carry that category's id under KEY_CATEGORY_ID and the shared column size under
 * KEY_COLUMN_SIZE. The page count comes from the base adapter.
 */
package app.catalog.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.catalog.detail.CatalogListFragment
import jp.quavalor.appbox.catalog.ui.adapter.AppboxCatalogListTabAdapter
import jp.quavalor.appbox.core.sdk.model.AppboxCategory

class CatalogListTabAdapter(fragment: Fragment, columnSize: Int, list : List<AppboxCategory>) : AppboxCatalogListTabAdapter(fragment, columnSize, list) {

    override fun getItemCount(): Int {
        return super.getItemCount()
    }

    override fun createFragment(position: Int): Fragment {
        val categoryId = categoryList[position].id
        val fragment = CatalogListFragment()
        val bundle = Bundle()
        bundle.putInt("KEY_CATEGORY_ID", categoryId)
        bundle.putInt("KEY_COLUMN_SIZE", columnSize)
        fragment.arguments = bundle
        return fragment
    }
}
