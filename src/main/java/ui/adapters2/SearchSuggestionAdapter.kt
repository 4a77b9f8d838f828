/*
 * Shows search suggestions as a mix of header rows and deletable item rows, and tells a
 * SearchItemListener which position was tapped or had its delete control pressed. Each ListItem's
 * type is its view type: 0 makes a header, and every other value makes an item row from the same
 * layout. Item holders wire both click handlers once, at creation, and report the position at
 * click time, so onBindViewHolder only sets texts.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.mappers.Search.ListItem

class SearchSuggestionAdapter(
    data: ArrayList<ListItem>,
    private val listener: SearchItemListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This holds the list last given, by reference. setItems swaps it and rebinds all rows.
     */
    private var items: List<ListItem> = data

    interface SearchItemListener {
        fun onItemClick(view: View, position: Int)
        fun onDeleteClick(view: View, position: Int)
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
        val viewType = item.type
        when (viewType) {
            // The view type here comes from the same item.type that getItemViewType returned, so
            // type 0 always arrives with a header holder and the cast holds.
            0 -> {
                val headerHolder = holder as SearchHeaderViewHolder
                headerHolder.valueView.text = searchItemValue
            }

            else -> {
                val itemHolder = holder as SearchItemViewHolder
                itemHolder.valueText.text = searchItemValue
                // The delete control's accessibility label names the value: "Paris" reads as
                // "Clear Paris location button".
                itemHolder.deleteButton.contentDescription = "Clear $searchItemValue location button"
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                val header = LayoutInflater.from(parent.context)
                    .inflate(R.layout.suggested_search_term_header, parent, false)
                return SearchHeaderViewHolder(header)
            }

            // Types 1, 2 and 3 and the else branch build the same item holder, so any nonzero type
            // gets a delete control.
            3, 1, 2 -> {
                val item: View = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.suggested_search_term_item, parent, false)
                return SearchItemViewHolder(item, listener)
            }

            else -> {
                val item: View = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.suggested_search_term_item, parent, false)
                return SearchItemViewHolder(item, listener)
            }
        }
    }

    class SearchItemViewHolder(itemView: View, private val mListener: SearchItemListener) :
        RecyclerView.ViewHolder(itemView) {
        val valueText: AppCompatTextView = itemView.findViewById(R.id.search_value)
        val deleteButton: LinearLayout = itemView.findViewById(R.id.search_delete)

        init {
            // bindingAdapterPosition is read when the click happens, so it reflects moves made
            // since binding. RecyclerView returns NO_POSITION (-1) when the position is not known
            // at that moment, for example after a data change and before the next layout.
            itemView.setOnClickListener { view: View ->
                mListener.onItemClick(
                    view,
                    bindingAdapterPosition
                )
            }
            deleteButton.setOnClickListener { view: View ->
                mListener.onDeleteClick(
                    view,
                    bindingAdapterPosition
                )
            }
        }
    }

    class SearchHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val valueView: AppCompatTextView = itemView.findViewById(R.id.search_value)
    }
}
