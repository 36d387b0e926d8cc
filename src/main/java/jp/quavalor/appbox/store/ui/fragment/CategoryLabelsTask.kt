package jp.quavalor.appbox.store.ui.fragment

import android.view.ViewGroup

import jp.co.ma_go.R
import jp.quavalor.ibox.sample.ui.appbox.store.view.CustomAppboxCategoryLabelsView

/**
 * [viewGroup] と [categoryList] でカテゴリラベルを作成する
 */
class CategoryLabelsTask(
        val viewGroup    : ViewGroup,
        val categoryList : List<String>,
        val kind         : Int
) : Runnable {
    override fun run() {
        // kind 0 delegates to setCategoryLabels. Other values expect the labels view to be inside
        // viewGroup.
        when (kind) {
            0 -> AppboxStoreDetailOnLoadResponse.setCategoryLabels(
                    viewGroup,
                    categoryList
            )
            else -> {
                viewGroup.context?.let { // contextがnullの場合は何もしない
                    val view = viewGroup.findViewById<CustomAppboxCategoryLabelsView>(R.id.appbox_store_category_labels_view)
                    view.setCategoryNames(categoryList)
                }
            }
        }
    }
}
