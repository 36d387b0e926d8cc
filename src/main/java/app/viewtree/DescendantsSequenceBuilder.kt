/*
 * Yields each child in index order, recursing into child groups before moving on (depth-first
 * pre-order).
 */
package app.viewtree

import android.view.View
import android.view.ViewGroup

fun ViewGroup.descendants(): Sequence<View> = sequence {
    for (index in 0 until childCount) {
        val child = getChildAt(index)
        yield(child)
        if (child is ViewGroup) yieldAll(child.descendants())
    }
}
