package catalog

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.catalog.detail.CatalogSectionFragment
import app.catalog.detail.CatalogSingleSectionFragment
import jp.quavalor.appbox.catalog.ui.AppboxCatalogUiNavigator
import jp.quavalor.ibox.sample.ui.appbox.catalog.CustomAppboxCatalogDetailActivity

/*
 * カタログに関する遷移処理を必要に応じて変更する場合は，このクラスに実装します．
 */
class CatalogNavigator : AppboxCatalogUiNavigator() {

    // カタログのセクション表示
    override fun getCatalogSectionFragment(categoryId: Int, itemCount: Int, columnCount: Int): Fragment =
        when (columnCount) {
            1 -> {
                val fragment = CatalogSingleSectionFragment()
                val args = Bundle()
                args.putInt("KEY_CATEGORY_ID", categoryId)
                args.putInt("KEY_ITEM_COUNT", itemCount)
                fragment.arguments = args
                fragment
            }
            else -> {
                val fragment = CatalogSectionFragment()
                val args = Bundle()
                args.putInt("KEY_CATEGORY_ID", categoryId)
                args.putInt("KEY_ITEM_COUNT", itemCount)
                args.putInt("KEY_COLUMN_COUNT", columnCount)
                fragment.arguments = args
                fragment
            }
        }

    // カタログの詳細画面遷移
    override fun getCatalogDetailIntent(context: Context, goodsId: Int): Intent =
        Intent(context, CustomAppboxCatalogDetailActivity::class.java)
            .putExtra("KEY_GOODS_ID", goodsId)
}
