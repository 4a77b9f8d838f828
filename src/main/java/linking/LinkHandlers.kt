package linking

import android.app.Activity
import android.net.Uri

/**
 * Link handling hooks shared by the screens that show web content.
 */
abstract class LinkHandlers {
    /**
     * Implemented by a screen that wants to hear which link the user opened in its content.
     */
    interface LinkListener {
        fun onLinkClick(activity: Activity, uri: Uri)
    }
}
