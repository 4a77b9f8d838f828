/*
 * Binds a YouItem into a multi-card. The header is shown only for a non-empty title, and the
 * nested list is given a new HomeCtaAdapter built from the item's calls to action, the shared
 * listener and the expanded flag.
 */
package app.carousel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.HomeMultiCardBinding
import com.galmezo.petpartner.data.models.response.YouItem
import ui.adapters2.HomeCtaAdapter
import ui.adapters2.YouAdapter

class YouItemViewHolder(
    view: View, private var clickListener: YouAdapter.HomeItemListener,
    private val expanded: Boolean
) : RecyclerView.ViewHolder(view) {

    /**
     * The binding is created once per holder from itemView and reused for every bind.
     */
    private val binding: HomeMultiCardBinding = HomeMultiCardBinding.bind(itemView)

    fun bind(
        youItem: YouItem
    ) {
        with(binding) {
            // A null or empty title hides the header.
            if (!youItem.headerTitle.isNullOrEmpty()) {
                header.visibility = View.VISIBLE
                header.text = youItem.headerTitle
            } else {
                header.visibility = View.GONE
            }

            // A new adapter is built on each bind; when ctas is null, no adapter is assigned.
            youItem.ctas?.also {
                val adapter = HomeCtaAdapter(it, clickListener, youItem = youItem, expanded)
                recyclerView.adapter = adapter
            }
        }
    }
}
