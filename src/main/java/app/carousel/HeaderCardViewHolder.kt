/*
 * Shows a single carousel card with an optional header line above it. bind first runs the shared
 * BaseCardViewHolder binding, then shows the header text only when headerTitle is non-empty and
 * sets the card's horizontal margins.
 */
package app.carousel

import android.view.View
import android.widget.LinearLayout
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.response.YouItem
import app.binding.ItemYouSingleContentCarouselBinding
import ui.adapters2.YouAdapter

class HeaderCardViewHolder(
    private val binding: ItemYouSingleContentCarouselBinding,
    clickListener: YouAdapter.HomeItemListener, featured: Boolean) : BaseCardViewHolder(binding.root, clickListener, featured) {

    override fun bind(item: YouItem?) {
        if (item == null) return
        // common bining logic
        super.bind(item)
        // head unique logic
        // handle visibility of title based on incoming data
        val headerTitle = item.headerTitle

        // A null or empty title hides the header, so a recycled holder never shows the previous
        // item's header.
        if (headerTitle.isNullOrEmpty()) {
            binding.header.visibility = View.GONE
        } else {
            binding.header.visibility = View.VISIBLE
            binding.header.text = item.headerTitle
        }

        // set horizontal margins of the card
        val parentLayout = binding.singleCard.cardView
        // Replaces the card's layout params on every bind with full-width, wrap-height ones.
        // getDimension returns pixels and toInt truncates, e.g. 16.5 becomes 16.
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val margin = parentLayout.context.resources.getDimension(R.dimen.home_carousel_margin).toInt()
        layoutParams.setMargins(margin, 0, margin, 0)
        parentLayout.layoutParams = layoutParams
    }
}
