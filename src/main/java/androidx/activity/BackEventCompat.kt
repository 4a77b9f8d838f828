package androidx.activity

import android.window.BackEvent

/**
 * Holds the touch position, progress and swipe edge of a back event.
 */
class BackEventCompat
/**
 * @param touchX The x coordinate of the touch point.
 * @param touchY The y coordinate of the touch point.
 * @param progress How far along the back gesture is.
 * @param swipeEdge The edge the swipe starts from.
 */
internal constructor(
    val touchX: Float,
    val touchY: Float,
    val progress: Float,
    val swipeEdge: Int
) {
    /**
     * Constructs an instance from a platform [BackEvent].
     */
    constructor(backEvent: BackEvent) : this(
        a_2.a.c(backEvent),
        a_2.a.d(backEvent),
        a_2.a.a(backEvent),
        a_2.a.b(backEvent)
    ) {
    }

    // For example: BackEventCompat{touchX=1.0, touchY=2.0, progress=0.5, swipeEdge=0}, with fields
    // in constructor order.
    override fun toString(): String {
        return ("BackEventCompat{touchX=" + touchX + ", touchY=" + touchY + ", progress="
                + progress + ", swipeEdge=" + swipeEdge + '}')
    }

    companion object
}
