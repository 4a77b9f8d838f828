/*
 * Shows suggestion rows of two kinds, headers and deletable items, and reports taps and deletes by
 * position to a SuggestionListener. An item's type is its view type: 0 gives a header built from
 * the header binding, and any other value gives an item built from the item binding. Item holders
 * set their click handlers once, when created, and binding only fills in the text and the delete
 * control's label. setItems replaces the list and rebinds everything.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.SuggestedSearchTermHeaderBinding
import app.binding.SuggestedSearchTermItemBinding
import com.galmezo.petpartner.data.mappers.Search.ListItem

class SuggestionAdapter(data: ArrayList<ListItem>, private val listener: SuggestionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The empty list is replaced at once by init, so RecyclerView never sees it.
     */
    private var items: List<ListItem> = ArrayList()

    init {
        items = data
    }

    interface SuggestionListener {
        fun onSuggestionClick(view: View, position: Int)
        fun onSuggestionDelete(view: View, position: Int)
    }

    fun setItems(newData: List<ListItem>) {
        items = newData
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: ListItem = items[position]
        val searchItemValue = item.name
        var viewType = item.type
        // This uses the same test as onCreateViewHolder, so each cast matches the holder that was
        // built for that type.
        if (viewType == 0) {
            (holder as SuggestionHeaderViewHolder).bindHeader(searchItemValue)
        } else {
            (holder as SuggestionItemViewHolder).bindItem(searchItemValue)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val binding = SuggestedSearchTermHeaderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return SuggestionHeaderViewHolder(binding)
        } else {
            val binding = SuggestedSearchTermItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return SuggestionItemViewHolder(binding, listener)
        }
    }

    class SuggestionItemViewHolder(
        private val binding: SuggestedSearchTermItemBinding,
        private val listener: SuggestionListener
    ) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindItem(searchItemValue: String) {
            binding.searchValue.text = searchItemValue
            // The label is read by screen readers, so "Paris" gives "Clear Paris suggestion
            // button".
            binding.searchDelete.contentDescription = "Clear $searchItemValue suggestion button"
        }

        init {
            // absoluteAdapterPosition is read at click time and is the row's position in the whole
            // RecyclerView. Inside a ConcatAdapter it can differ from this adapter's own index,
            // and it is NO_POSITION (-1) when not known.
            binding.root.setOnClickListener { view: View ->
                listener.onSuggestionClick(
                    view,
                    absoluteAdapterPosition
                )
            }
            binding.searchDelete.setOnClickListener { view: View ->
                listener.onSuggestionDelete(
                    view,
                    absoluteAdapterPosition
                )
            }
        }
    }

    class SuggestionHeaderViewHolder(private val binding: SuggestedSearchTermHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bindHeader(searchItemValue: String) {
            binding.searchValue.text = searchItemValue
        }
    }
}
