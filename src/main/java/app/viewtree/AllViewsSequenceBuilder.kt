/*
 * Lazily yields this view first, then every view beneath it.
 */
package app.viewtree

import android.view.View
import android.view.ViewGroup

fun View.allViews(): Sequence<View> = sequence {
    yield(this@allViews)
    if (this@allViews is ViewGroup) yieldAll(descendants())
}
