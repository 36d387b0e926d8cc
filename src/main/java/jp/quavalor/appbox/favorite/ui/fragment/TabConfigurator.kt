package jp.quavalor.appbox.favorite.ui.fragment

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import jp.quavalor.appbox.core.sdk.model.AppboxCategoryListResponse

/**
 * カテゴリ一覧からタブのタイトルを設定する。
 * kind が 0 の場合はお気に入り一覧タブの設定処理を使う。
 */
class TabConfigurator(
    private val response: AppboxCategoryListResponse,
    private val kind: Int
) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        when (kind) {
            // With kind 0, the title is the category name, as the favorite list tab sets it.
            0 -> {
                tab.text = response.categoryList[position].name
            }
            else -> {
                // Position indexes categoryList directly, so the tab count must not exceed the
                // list size.
                tab.text = response.categoryList[position].name
            }
        }
    }
}
