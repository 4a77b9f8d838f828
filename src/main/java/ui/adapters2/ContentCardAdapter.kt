package ui.adapters2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.home.Content

/**
 * Adapter class for multi used in context of carousel (use horizontal to layout view)
 */
class ContentCardAdapter(
    data: MutableList<Content?>,
    homeItemListener: YouAdapter.HomeItemListener,
    animal: Animal?,
    showDetails: Boolean
) : RecyclerView.Adapter<ContentCardViewHolder>() {
    private val listener: YouAdapter.HomeItemListener
    /**
     * Set in init to the caller's own list, not a copy.
     */
    private var items: MutableList<Content?>
    private val animal: Animal?
    private val showDetails: Boolean

    /**
     * Bind items to adapter
     *
     * @param holder the @[ContentCardViewHolder] to bind
     * @param position the index of @[Content] in data
     */
    fun bindItem(holder: ContentCardViewHolder, position: Int) {
        holder.bindContent(items.get(position), animal)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ContentCardViewHolder {
        val cardView = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.item_you_multi_card_content, viewGroup, false) as CardView
        return ContentCardViewHolder(cardView, listener, showDetails)
    }

    /**
     * Replace the current list of @[Content]
     *
     * @param newData the list of @[Content] items to replace
     */
    fun replaceItems(newData: MutableList<Content?>) {
        // Clearing happens before the swap and acts on the list passed in earlier, so that
        // caller's list is emptied too. If newData is that same instance, the adapter ends up
        // empty.
        items.clear()
        items = newData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The view type is the ordinal of the content type, or UNDEFINED when the type is missing.
     * Elements must be non-null, and reordering Content.Type changes these numbers.
     */
    override fun getItemViewType(position: Int): Int {
        val type: Content.Type? = items.get(position)!!.type
        return if (type != null) type.ordinal else Content.Type.UNDEFINED.ordinal
    }

    override fun onBindViewHolder(holder: ContentCardViewHolder, position: Int) {
        bindItem(holder, position)
    }

    init {
        items = data
        this.listener = homeItemListener
        this.animal = animal
        this.showDetails = showDetails
    }
}
