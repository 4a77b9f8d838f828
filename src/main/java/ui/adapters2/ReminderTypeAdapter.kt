/*
 * Lists reminder types for the user to pick from, shows a check icon beside the type that matches
 * selectedType, and reports taps to an optional listener. Matching compares reminderType values
 * rather than objects, so an equal type from another list still shows as selected. bindType sets
 * both the check and the click handler on each bind, and the click goes through the companion's
 * onTypeClick.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.TodoReminderTypeItemBinding
import com.galmezo.petpartner.data.models.ReminderType

class ReminderTypeAdapter(
    data: List<ReminderType>,
    private var selectedType: ReminderType?,
    private var listener: ReminderTypeListener?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ReminderTypeListener {
        fun onTypeSelected(reminderType: ReminderType)
    }

    private var items: List<ReminderType> = data

    class ReminderViewHolder(binding: TodoReminderTypeItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val binding: TodoReminderTypeItemBinding = binding
    }

    private fun bindType(holder: ReminderViewHolder, position: Int) {
        val type = items[position]
        // Both visibility states are set because holders are recycled and may still show the check
        // from an earlier row.
        if (type.reminderType == selectedType?.reminderType) {
            holder.binding.checkIcon.visibility = View.VISIBLE
        } else {
            holder.binding.checkIcon.visibility = View.GONE
        }
        holder.binding.nameLabel.text = type.reminderType
        // The handler is set again on each bind so the captured type belongs to the current
        // position.
        holder.itemView.setOnClickListener { view: View ->
            onTypeClick(
                this,
                type,
                view
            )
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderViewHolder {
        val binding = TodoReminderTypeItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ReminderViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ReminderViewHolder
        bindType(itemHolder, position)
    }

    companion object {
        private fun onTypeClick(
            adapter: ReminderTypeAdapter,
            type: ReminderType,
            view: View
        ) {
            // With no listener, the tap is ignored.
            adapter.listener?.onTypeSelected(type)
        }
    }
}
