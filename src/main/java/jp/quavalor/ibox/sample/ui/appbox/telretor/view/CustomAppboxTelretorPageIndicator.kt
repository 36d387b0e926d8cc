/*
 * Page indicator for telretor pages, built on the catalog page indicator. Its constructor forces
 * the orientation to 0 after the superclass has finished constructing. Page count and selection
 * only delegate to the superclass.
 */
package jp.quavalor.ibox.sample.ui.appbox.telretor.view

import android.content.Context
import android.util.AttributeSet
import jp.quavalor.appbox.catalog.ui.view.AppboxCatalogPageIndicator

class CustomAppboxTelretorPageIndicator: AppboxCatalogPageIndicator {

    //================================================================================
    // Constructors
    //================================================================================

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Setting the orientation after the super call overrides whatever orientation the superclass
     * set while it was being constructed.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, 0) {
        //縦方向はなくす
        orientation = 0
    }

    //================================================================================
    // Override methods
    //================================================================================

    override fun setPageCount(count: Int) {
        // The page count and selected page overrides add no behaviour of their own.
        super.setPageCount(count)
    }

    override fun setSelectedPage(index: Int) {
        super.setSelectedPage(index)
    }

}
