/*
 * Builds the fragment for a favorites section and hands it the service name and item count as
 * arguments.
 */
package favorite.nav

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.favorite.ui.FavoriteSectionFragment
import jp.quavalor.appbox.favorite.ui.AppboxFavoriteUiNavigator

class FavoriteNavigator : AppboxFavoriteUiNavigator() {

    override fun getFavoriteSectionFragment(service: String, itemCount: Int): Fragment {
        // 項目を表示したいfragmentを返す
        val fragment = FavoriteSectionFragment()
        val data = Bundle()
        // 連携したサービスを渡す
        data.putString("KEY_TYPE", service)
        data.putInt("KEY_ITEM_COUNT", itemCount)
        // The arguments are set before the fragment is returned, so they are in place before any
        // transaction adds it.
        fragment.arguments = data
        return fragment
    }
}
