/*
 * Shows a list of text labels inside an inflated ConstraintLayout and lets its Flow helper arrange
 * them. setLabels removes the labels added last time, using the ids saved in viewIdList. It then
 * inflates one TextView per label through createLabelView, which saves each new view id at its
 * index. Finally it hands the id array to the Flow to lay out.
 */
package jp.quavalor.appbox.content.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import jp.quavalor.appbox.content.R

open class AppboxCategoryLabelsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds the view ids of the labels currently shown, one slot per label from the last setLabels
     * call.
     */
    var viewIdList = IntArray(0)

    val container = inflateContainer()
    val flow: Flow = container.findViewById(R.id.flow)

    init {
        addContainerView(container)
    }

    private fun addContainerView(container: View) {
        addView(container)
    }

    private fun inflateContainer(): ConstraintLayout {
        return LayoutInflater.from(context)
            .inflate(R.layout.appbox_content_category_labels_view, this, false)
                as ConstraintLayout
    }

    open fun createLabelView(index: Int, label: String): TextView {
        val v = inflater.inflate(R.layout.appbox_content_category_label_item, container, false) as TextView
        v.text = label
        v.id = View.generateViewId()
        // The index must be below viewIdList.size; setLabels resizes the array before calling
        // this, so a call from anywhere else with a larger index throws.
        viewIdList[index] = v.id
        return v
    }

    open fun setLabels(labels: List<String>) {
        // Ids whose view is no longer in the container are skipped instead of failing.
        viewIdList.forEach { id -> container.findViewById<View>(id)?.let { container.removeView(it) } }
        viewIdList = IntArray(labels.size)
        labels.onEachIndexed { index, value ->
            container.addView(createLabelView(index, value))
        }
        // The Flow only positions the ids it references, so this comes after every label is added;
        // an empty list leaves it with an empty array.
        flow.referencedIds = viewIdList
    }

}
