/*
 * Decides which Intent opens goods detail and which fragment renders a catalog section. Both
 * methods are open, so a subclass can return other screens or fragments.
 */
package jp.quavalor.appbox.catalog.ui

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogSectionFragment
import jp.quavalor.appbox.catalog.ui.fragment.AppboxCatalogSectionSingleFragment

/**
 * カタログUIのナビゲーションクラス
 */
open class AppboxCatalogUiNavigator {

    /**
     * 商品詳細画面のインテント作成
     *
     * @param context コンテキスト
     * @param goodsId 商品ID
     * @return Intent
     */
    open fun getCatalogDetailIntent(context: Context, goodsId: Int): Intent {
        // Delegates to the detail activity's own factory, so the goods ID travels under that
        // activity's key.
        return AppboxCatalogDetailActivity.createIntent(context, goodsId)
    }

    /**
     * カタログセクションのフラグメント取得
     *
     * @param tabId タブID
     * @param sectionId セクションID
     * @return フラグメント
     */
    open fun getCatalogSectionFragment(tabId: Int, sectionId: Int, columnCount: Int): Fragment {

        // Only a count of exactly 1 picks the single fragment, which takes no column count. Any
        // other value, for example 2 or even 0, goes to the section fragment with the count passed
        // through.
        return if (columnCount == 1) {
            AppboxCatalogSectionSingleFragment.newInstance(tabId,sectionId)
        } else {
            AppboxCatalogSectionFragment.newInstance(tabId, sectionId, columnCount)
        }
    }
}
