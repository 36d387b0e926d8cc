/*
 * Builds category labels as TextViews inflated from a layout. Each label gets a fresh view id, and
 * that id is stored in viewIdList at the label's position so it can be found by index.
 */
package jp.quavalor.ibox.sample.ui.appbox.catalog.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.ui.view.AppboxCategoryLabelsView

class CustomAppboxCategoryLabelsView constructor(
    context: Context,
    attributeSet: AttributeSet?,
    defStyleAttr: Int
) : AppboxCategoryLabelsView(
    context,
    attributeSet,
    0
) {

    /**
     * This two-argument constructor is the one LayoutInflater calls when the view is declared in
     * XML.
     */
    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)

    override fun createLabelView(index: Int, label: String): TextView {

        // attachToRoot is false, so the label is not in container yet and adding it is left to the
        // caller.
        val labelView = inflater.inflate(
            R.layout.appbox_catalog_category_label_item, container, false
        ) as TextView

        // generateViewId gives a new id on every call, so rebuilding the labels overwrites
        // viewIdList entries with ids different from before.
        labelView.apply {
            text = label

            // IDを生成して付与する
            id = View.generateViewId()

            // 配置番号に対応するIDを保持する
            viewIdList[index] = id
        }

        return labelView

    }

    override fun setLabels(labels: List<String>) {
        super.setLabels(labels)
    }

}
