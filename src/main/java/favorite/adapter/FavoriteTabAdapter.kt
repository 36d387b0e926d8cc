/*
 * Creates one FavoriteListFragment per category tab and passes the category's moduleName under
 * KEY_SERVICE; the tab count comes from the base adapter.
 */
package favorite.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.favorite.ui.FavoriteListFragment
import java.util.ArrayList
import jp.quavalor.appbox.core.sdk.model.AppboxCategory
import jp.quavalor.appbox.favorite.ui.adapter.AppboxFavoriteListTabAdapter

class FavoriteTabAdapter(fragment: Fragment, categoryList: ArrayList<AppboxCategory>) :
    AppboxFavoriteListTabAdapter(fragment, categoryList) {
    override fun createFragment(position: Int): Fragment {
        // categoryList is the base class's list, indexed by the tab position.
        val item = categoryList[position]

        // 項目を表示したいfragmentを返す
        val data = Bundle()
        data.putString("KEY_SERVICE", item.moduleName)
        val fragment = FavoriteListFragment()
        fragment.arguments = data
        return fragment
    }

    override fun getItemCount(): Int {
        return super.getItemCount()
    }
}
