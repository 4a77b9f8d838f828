package style

import androidx.annotation.StyleRes

/**
 * A style resource to apply; 0 means none, so the theme's own style is used.
 */
data class Style(@StyleRes val resId: Int) {
    companion object {
        /** No explicit style: the theme default applies. */
        fun default() = Style(0)
    }
}
