/*
 * Lists Content items in article cards and narrows them by category without losing the full list.
 * items keeps the list given at construction, filteredItems holds what is shown, and counting and
 * binding read only filteredItems. filterByCategory rebuilds filteredItems from items each time,
 * so one filter never stacks on another.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.data.models.db.home.Content
import app.binding.ArticleCardContentBinding

/**
 * Adapter for filtering content in a recyclerview
 */
class ContentFilterAdapter(
    data: List<Content>,
    private val homeItemListener: YouAdapter.HomeItemListener
) : RecyclerView.Adapter<ContentItemViewHolder>() {
    private var items = data
    /**
     * Starts as a copy of data, so every item shows until a filter is applied.
     */
    private var filteredItems: List<Content> = data.toMutableList()

    /**
     * Method to filter item
     *
     * @param category the category to filter on
     */
    fun filterByCategory(category: Content.ContentCategory?) {
        // A null category or DEFAULT_ALL shows every item. Any other category keeps only exact
        // matches, which may leave the list empty and the count zero.
        filteredItems =
            (if (category != null && category != Content.ContentCategory.DEFAULT_ALL) items
                .filter { it.category == category } else items)
        notifyDataSetChanged()
    }

    /**
     * Bind item source
     *
     * @param holder view
     * @param position index
     */
    fun bindItem(holder: ContentItemViewHolder, position: Int) {
        holder.bindContent(filteredItems.get(position))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ContentItemViewHolder {
        return ContentItemViewHolder(
            ArticleCardContentBinding.inflate(
                LayoutInflater.from(
                    viewGroup.getContext()
                ), viewGroup, false
            ), homeItemListener
        )
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    override fun onBindViewHolder(holder: ContentItemViewHolder, position: Int) {
        bindItem(holder, position)
    }
}
