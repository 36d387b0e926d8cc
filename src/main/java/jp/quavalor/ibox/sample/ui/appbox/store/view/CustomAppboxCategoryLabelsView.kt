/*
 * Builds each store category label as a TextView inflated from a layout, gives it a freshly
 * generated id and records that id in viewIdList at the label's index; setLabels simply defers to
 * the base view.
 */
package jp.quavalor.ibox.sample.ui.appbox.store.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import jp.co.ma_go.R
import jp.quavalor.appbox.content.ui.view.AppboxCategoryLabelsView

class CustomAppboxCategoryLabelsView(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int
) : AppboxCategoryLabelsView(context, attributeSet, 0) {
    /**
     * Two-argument constructor used when the view is inflated from XML, forwarding a default style
     * of 0.
     */
    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)

    /*** ラベルのlayoutを構築 */
    override fun createLabelView(index: Int, label: String): TextView {
        // ラベルのlayoutを構築
        val textView = inflater.inflate(
            // TODO 任意のLayoutXMLを指定
            R.layout.appbox_store_category_label_view,
            container, false) as TextView
        // ラベル表示値セット
        textView.text = label
        // ID生成
        textView.id = View.generateViewId()
        // ID保持
        viewIdList[index] = textView.id

        return textView
    }
    /*** カテゴリ名のセット */
    override fun setLabels(labels: List<String>) {
        super.setLabels(labels)
    }
}
