/*
 * Horizontal row of page dots. setPageCount rebuilds one inflated dot per page, and
 * setSelectedPage marks at most one dot through the view's selected state. Call setPageCount
 * first, because setSelectedPage works only over the dots that already exist.
 */
package jp.quavalor.appbox.catalog.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import jp.quavalor.appbox.catalog.R

open class AppboxCatalogPageIndicator : LinearLayout {
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.orientation = HORIZONTAL
    }

    open fun setPageCount(pageCount: Int) {
        LayoutInflater.from(context).apply {
            // Inside the inflater's apply this still calls the layout's own removeAllViews, since
            // the inflater has no such method. It clears the old dots, so a count of 0 leaves the
            // row empty.
            removeAllViews()
            for (i in 0 until pageCount) {
                // Passing the layout as root attaches each dot immediately, so no addView is
                // needed.
                inflate(R.layout.appbox_catalog_page_indicator_item, this@AppboxCatalogPageIndicator)
            }
        }
    }

    /**
     * An index past the end wraps around by childCount. For example, index 5 with 3 dots selects
     * 2. With no dots, nothing is selected.
     */
    open fun setSelectedPage(index: Int) {
        // Negative indices pass through unchanged and match no dot, so every dot ends up
        // unselected.
        val selectedIndex = if (childCount > 0 && index >= childCount) {
            index % childCount
        } else index

        for (i in 0 until childCount) {
            getChildAt(i).isSelected = selectedIndex == i
        }
    }
}
