/*
 * Shows a list of category strings as label views, laid out by a ConstraintLayout Flow helper
 * inside an inflated container. setLabels replaces the previous labels: it removes the old views
 * by their stored ids, creates one text view per label with a fresh generated id, and hands the
 * new id array to flow to arrange them.
 */
package jp.quavalor.appbox.catalog.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import jp.quavalor.appbox.catalog.R

open class AppboxCategoryLabelsView : LinearLayout {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Property initializers and init run in declaration order. The container therefore exists
     * before flow looks it up and before init adds it to this layout.
     */
    val container: ConstraintLayout = inflateContainer()

    val flow: Flow = container.findViewById(R.id.flow)

    /**
     * Holds the ids of the current label views. createLabelView writes into it by index, so it
     * must already be sized to the label count.
     */
    var viewIdList: IntArray = IntArray(0)

    init {
        addContainerView(container)
    }

    private fun addContainerView(view: View) {
        addView(view)
    }

    private fun inflateContainer(): ConstraintLayout {
        return LayoutInflater.from(context).inflate(R.layout.appbox_catalog_category_labels_view, this, false) as ConstraintLayout
    }

    open fun createLabelView(index: Int, label: String): TextView =
        (inflater.inflate(R.layout.appbox_catalog_category_label_item, container, false) as TextView).apply {
            text = label
            id = generateViewId()
            // index must be within viewIdList, which setLabels sizes just before calling this.
            viewIdList[index] = id
        }

    /**
     * Labels from earlier calls are removed from container, and only the latest ids are given to flow.
     */
    open fun setLabels(labels: List<String>) {
        viewIdList.forEach { container.removeView(container.findViewById<View>(it)) }
        viewIdList = IntArray(labels.size)
        labels.forEachIndexed { index, label ->
            container.addView(createLabelView(index, label))
        }
        // referencedIds is set last, after all new views are added, so flow positions exactly the
        // new labels. An empty list gives an empty array.
        flow.referencedIds = viewIdList
    }
}
