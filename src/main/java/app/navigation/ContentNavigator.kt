/*
 * Builds the content section fragment and the detail intent used by the content UI, passing ids
 * and counts through Bundle arguments and Intent extras.
 */
package app.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.content.ui.CustomSectionFragment
import app.content.ui.CustomSectionSingleFragment
import jp.quavalor.appbox.content.ui.AppboxContentUiNavigator
import jp.quavalor.ibox.sample.ui.appbox.content.CustomAppboxContentDetailActivity

/*
 * コンテンツに関する遷移処理を必要に応じて変更する場合は，このクラスに実装します．
 */
class ContentNavigator : AppboxContentUiNavigator() {

    // コンテンツのセクション表示
    override fun getContentSectionFragment(
        categoryId: Int,
        itemCount: Int,
        columnCount: Int
    ): Fragment = when (columnCount) {
        // A column count of 1 picks the single-column fragment, which receives only the category
        // id and item count.
        1 -> {
            val fragment = CustomSectionSingleFragment()
            val args = Bundle()
            args.putInt("KEY_CATEGORY_ID", categoryId)
            args.putInt("KEY_ITEM_COUNT", itemCount)
            fragment.arguments = args
            fragment
        }
        else -> {
            // Every other count, including 0 or a negative value, gets the grid fragment, which
            // also receives KEY_COLUMN_COUNT; for example, 3 columns stores 3 under that key.
            val fragment = CustomSectionFragment()
            val args = Bundle()
            args.putInt("KEY_CATEGORY_ID", categoryId)
            args.putInt("KEY_ITEM_COUNT", itemCount)
            args.putInt("KEY_COLUMN_COUNT", columnCount)
            fragment.arguments = args
            fragment
        }
    }

    // コンテンツの詳細画面遷移
    override fun getContentDetailIntent(context: Context, contentId: Int): Intent =
        Intent(context, CustomAppboxContentDetailActivity::class.java)
            .putExtra("KEY_CONTENT_ID", contentId)
}
