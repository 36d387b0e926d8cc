package jp.quavalor.ibox.sample.ui.appbox.coupon.view

import android.content.Context
import android.util.AttributeSet

import jp.quavalor.appbox.coupon.ui.view.AppboxSquareView

/**
 * The parent's height limit is ignored. For example, a cell measured 120px wide is also 120px
 * tall.
 */
class CustomAppboxSquareView(context: Context, attributeSet: AttributeSet) : AppboxSquareView(context, attributeSet) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Uses the width spec for the height as well to keep the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
