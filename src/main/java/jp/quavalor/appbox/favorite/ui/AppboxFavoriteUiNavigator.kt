package jp.quavalor.appbox.favorite.ui

import androidx.fragment.app.Fragment
import jp.quavalor.appbox.favorite.ui.fragment.AppboxFavoriteSectionSingleFragment

/**
 * Open so an app can supply another section fragment; the default passes service and menuId on
 * unchanged.
 */
open class AppboxFavoriteUiNavigator {
    /**
     * お気に入り一覧商品表示フラグメント取得
     *
     * @param service サービス名
     * @param menuId メニューID
     * @return Fragment
     */
    open fun getFavoriteSectionFragment(service: String, menuId: Int): Fragment =
        AppboxFavoriteSectionSingleFragment.newInstance(service, menuId)
}
