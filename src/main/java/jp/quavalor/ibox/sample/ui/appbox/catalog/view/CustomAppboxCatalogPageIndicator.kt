package jp.quavalor.ibox.sample.ui.appbox.catalog.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import jp.co.ma_go.R
import jp.quavalor.appbox.catalog.ui.view.AppboxCatalogPageIndicator

class CustomAppboxCatalogPageIndicator @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet?,
    defStyleAttr: Int = 0
) : AppboxCatalogPageIndicator(
    context, attributes, 0
) {

    init {

        // 横向きに並べる
        orientation = LinearLayout.HORIZONTAL

    }

    override fun setPageCount(count: Int) {

        val inflater = LayoutInflater.from(context)

        // Old dots are cleared first, so repeated calls do not pile up indicators.
        removeAllViews()

        repeat(count) {
            inflater.inflate(R.layout.appbox_catalog_page_indicator_item, this)
        }

    }

    override fun setSelectedPage(position: Int) {

        val selectedPosition = if (childCount > 0 && position >= childCount) {
            // A position past the end wraps around: position 7 with 5 dots selects dot 2. With no
            // dots, there is nothing to wrap and nothing is selected.
            position % childCount
        } else {
            position
        }

        for (index in 0 until childCount) {
            getChildAt(index).isSelected = (index == selectedPosition)
        }

    }

}
