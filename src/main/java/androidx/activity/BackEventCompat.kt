package androidx.activity

import android.window.BackEvent

/**
 * Provides details about a back event.
 *
 */
class BackEventCompat(backEvent: BackEvent) {
    /**
     * Progress of the back gesture.
     */
    val progress: Float = a_2.b(backEvent)

    /**
     * X location of the touch point where the back event originated.
     */
    val touchX: Float = a_2.d(backEvent)

    /**
     * Y location of the touch point where the back event originated.
     */
    val touchY: Float = a_2.e(backEvent)

    /**
     * The edge the swipe starts from.
     */
    val swipeEdge: Int = a_2.c(backEvent)

    /**
     * Prints the values read from the BackEvent when this object was built.
     */
    override fun toString(): String {
        return ("BackEventCompat{touchX=$touchX, touchY=$touchY, progress=$progress" +
                ", swipeEdge=$swipeEdge}")
    }
}
