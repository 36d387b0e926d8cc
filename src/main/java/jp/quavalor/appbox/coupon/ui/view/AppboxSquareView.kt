/*
 * A frame layout that measures its height with the width spec, so it is square. For example, an
 * exact width of 300px yields a 300 by 300 view.
 */
package jp.quavalor.appbox.coupon.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * レイアウトの幅と高さを同じ値にするViewです
 */
open class AppboxSquareView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr,
    )

    /**
     * The incoming heightMeasureSpec is ignored, so any layout height setting has no effect.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 一辺のサイズを固定
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
