package ui.adapters2

import android.view.View
import app.carousel.BaseCardViewHolder

/***
 * View holder for content in you view...lay out as multi or carousel based on adapter
 *
 * @param container the container view
 * @param listener the click listener of adapter
 * @param showDetails passed on to the base holder to control whether details are shown
 */
class ContentCardViewHolder(
    container: View,
    listener: YouAdapter.HomeItemListener,
    showDetails: Boolean
) : BaseCardViewHolder(container, listener, showDetails) {
    /**
     * The same view that is passed to the base holder as its container.
     */
    private val cardView: View

    init {
        cardView = container
    }
}
