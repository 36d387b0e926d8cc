package jp.quavalor.appbox.store.ui.fragment

import android.view.ViewGroup

import jp.co.ma_go.R
import jp.quavalor.appbox.content.ui.view.AppboxCategoryLabelsView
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
        // kind 0 looks up the SDK labels view, other values the sample's. The labels view is expected
        // to be inside viewGroup.
        when (kind) {
            0 -> viewGroup.findViewById<AppboxCategoryLabelsView>(R.id.appbox_store_category_labels_view).setLabels(categoryList)
            else -> {
                viewGroup.context?.let { // contextがnullの場合は何もしない
                    val view = viewGroup.findViewById<CustomAppboxCategoryLabelsView>(R.id.appbox_store_category_labels_view)
                    view.setLabels(categoryList)
                }
            }
        }
    }
}
