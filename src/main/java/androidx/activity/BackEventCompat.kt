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
    val progress: Float = backEvent.progress

    /**
     * X location of the touch point where the back event originated.
     */
    val touchX: Float = backEvent.touchX

    /**
     * Y location of the touch point where the back event originated.
     */
    val touchY: Float = backEvent.touchY

    /**
     * The edge the swipe starts from.
     */
    val swipeEdge: Int = backEvent.swipeEdge

    /**
     * Prints the values read from the BackEvent when this object was built.
     */
    override fun toString(): String {
        return ("BackEventCompat{touchX=$touchX, touchY=$touchY, progress=$progress" +
                ", swipeEdge=$swipeEdge}")
    }
}
