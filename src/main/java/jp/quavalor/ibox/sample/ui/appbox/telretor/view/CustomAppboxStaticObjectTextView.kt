/*
 * Subclass of the static object text view that adds the two-argument constructor that layout
 * inflation calls.
 */
package jp.quavalor.ibox.sample.ui.appbox.telretor.view

import android.content.Context
import android.util.AttributeSet
import jp.quavalor.appbox.telretor.ui.view.AppboxStaticObjectTextView

class CustomAppboxStaticObjectTextView: AppboxStaticObjectTextView {

    constructor(context: Context, attributeSet: AttributeSet) : this(context, attributeSet, 0)

    /**
     * defStyle is not forwarded, so the superclass always receives a style of 0.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, 0)
}
