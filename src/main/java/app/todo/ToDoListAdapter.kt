/*
 * Shows one RecyclerView list that mixes to-do section headers and note rows. submitItems replaces
 * the whole list and redraws it. getItemViewType maps headers to 0 and everything else to 1,
 * onCreateViewHolder inflates the matching layout and holder, and bindItem casts the holder back
 * by the entry's type, so all three must agree on these numbers. Note rows pass clicks, long
 * clicks and checkbox taps to the listener.
 */
package app.todo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.dto.todo.ToDoSection
import app.binding.SectionNameBinding
import app.binding.TodoItemBinding

class ToDoListAdapter(private val listener: ToDoListener) : BaseToDoAdapter() {

    /** Section headers and note rows (ToDoSection entries), in display order. */
    private var items = listOf<Any>()

    override fun getItemCount(): Int {
        return items.size
    }

    // View types: 0 = section header, 1 = to-do item
    override fun getItemViewType(position: Int): Int {
        // Entries of any other type also get 1 and receive a note row, but bindItem has no branch
        // for them and leaves that row unbound.
        return when (items[position]) {
            is ToDoSection.HeaderItem -> 0
            is ToDoSection.Item -> 1
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseViewHolder, position)
    }

    fun submitItems(toDos: List<Any>) {
        items = toDos
        // With no item diffing, this full redraw is what makes rows show the new list.
        notifyDataSetChanged()
    }

    fun bindItem(holder: BaseViewHolder, position: Int) {
        // The casts hold only while getItemViewType and onCreateViewHolder pair each entry class
        // with its holder class.
        when (val item = items[position]) {
            is ToDoSection.HeaderItem -> (holder as HeaderViewHolder).bindHeader(item.header)
            is ToDoSection.Item -> (holder as ItemViewHolder).bindNote(item.item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.todo_list_section, parent, false)
                HeaderViewHolder(view)
            }

            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.todo_list_item, parent, false)
                ItemViewHolder(view)
            }

            else -> throw IllegalArgumentException("Unsupported view type")
        }
    }


    class HeaderViewHolder(view: View) : BaseViewHolder(view) {
        private val binding = SectionNameBinding.bind(view)

        fun bindHeader(item: String) {
            bindTitle(item)
        }

        private fun bindTitle(item: String) {
            // An empty title clears whatever text the recycled view showed last.
            if (!item.isNullOrEmpty()) {
                binding.sectionName.text = item
            } else {
                binding.sectionName.text = ""
            }
            // A header whose text contains the past_due string anywhere is tinted negative500, and
            // every other header gets gray600.
            val color = if (item.contains(binding.sectionName.context.getString(R.string.past_due))) R.color.negative500 else R.color.gray600
            binding.sectionName.setTextColor(ContextCompat.getColor(binding.sectionName.context, color))
        }
    }

    /**
     * Declared inner, unlike HeaderViewHolder, so it can reach the adapter's listener.
     */
    inner class ItemViewHolder(view: View) : BaseViewHolder(view) {

        private val binding = TodoItemBinding.bind(this.itemView)
        fun bindNote(item: Note) {
            with(binding) {
                bindDetails(binding, item)
                applyColorTag(binding, item)
                bindCheckbox(binding, false)
                // The long-click handler gets the position as of this bind, while the checkbox
                // callback reads bindingAdapterPosition at tap time.
                bindLongClick(root, item, bindingAdapterPosition, listener)
                bindClick(root, item, listener)
                bindPetImage(item, todoPetImage, noPetImageLayout, petImageLayout, petFirstChar)
                applyStrokeColor(binding, item)
                // The listener is set again on every bind so that a recycled row reports the note
                // it now shows.
                checkBox.setOnClickListener { onCheckBoxClick(this, item, this@ItemViewHolder, it) }
            }

        }

        private fun onCheckBoxClick(binding: TodoItemBinding, item: Note, holder: ItemViewHolder, it: View?) {
            listener.onToDoChecked(
                    binding.checkBox,
                    item,
                    holder.bindingAdapterPosition
                )
        }

    }

    companion object
}
