/*
 * Adapts an ImageView to DrawableTarget, reading and writing the view's current drawable; two
 * targets are equal when they wrap equal views, and the hash follows the view's hash.
 */
package image.target

import android.graphics.drawable.Drawable
import android.widget.ImageView

/** A [DrawableTarget] that handles an [ImageView]. */
open class ImageViewTarget(
    override val view: ImageView
) : DrawableTarget() {

    override fun getDrawable(): Drawable? {
        return view.drawable
    }

    override fun setDrawable(drawable: Drawable?) {
        this.view.setImageDrawable(drawable)
    }

    override fun equals(other: Any?): Boolean {
        return this === other || (other is ImageViewTarget && this.view == other.view)
    }

    override fun hashCode(): Int {
        return view.hashCode()
    }
}
