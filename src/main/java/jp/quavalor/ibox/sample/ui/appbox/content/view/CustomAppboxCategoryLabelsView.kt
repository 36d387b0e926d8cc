/*
 * Builds the category labels above content details from an inflated TextView layout, giving each
 * label a freshly generated view id and recording that id in viewIdList at the label's index.
 */
package jp.quavalor.ibox.sample.ui.appbox.content.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import jp.co.ma_go.R
import jp.quavalor.appbox.content.ui.view.AppboxCategoryLabelsView

class CustomAppboxCategoryLabelsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defaultValue: Int = 0
) : AppboxCategoryLabelsView(context, attrs, 0) {

    /**
     * コンテンツ詳細上部のカテゴリーとなるラベルを作成する
     * @param index index
     * @param label ラベル文字列
     * @return　作成したラベルのView
     */
    override fun createLabelView(index: Int, label: String): TextView {
        // Inflated with attachToRoot false, so the label is not yet in container, and adding it is
        // left to the caller.
        return (inflater.inflate(R.layout.appbox_content_category_label_item, container, false) as TextView).apply {
            text = label
            id = View.generateViewId()
            viewIdList[index] = id
        }
    }

    override fun setLabels(labels: List<String>) {
        super.setLabels(labels)
    }
}
