package app.todo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.TodoItemBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Note

class ToDoAdapter (private val listener: ToDoListener) : BaseToDoAdapter() {

    /**
     * Inflates a to-do list item and returns its view holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ToDoViewHolder {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.todo_list_item, parent, false)

        return ToDoViewHolder(view)
    }

    /**
     * viewType is ignored, so every holder comes from onCreateViewHolder and the cast holds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ToDoViewHolder).bind(notes[position])
    }

    /**
     * Holds the contents of the widget to be shown to the user in a RecyclerView
     *
     * @constructor Creates a TodoViewHolder with the view of the widget
     */
    inner class ToDoViewHolder(view: View): BaseViewHolder(view) {
        private val binding = TodoItemBinding.bind(itemView)

        /**
         * Fill in the subject, and date of the ToDo item as well as check for deadlines to red highlight the item.
         *
         * @param item Note that holds event time, message, and subject information
         */
        fun bind(item: Note) {
            bindDetails(binding, item)
            applyColorTag(binding, item)
            // The box is always shown checked, whatever the note's completion state.
            bindCheckbox(binding, true)
            // The position is read now, at bind time; the delete dialog removes that index later.
            bindLongClick(binding.root, item, bindingAdapterPosition, listener)
            bindClick(binding.root, item, listener)

            val noPetImageLayout = binding.noPetImageLayout
            val petImageLayout = binding.petImageLayout
            val petFirstChar = binding.petFirstChar
            val toDoPetImage = binding.todoPetImage

            // Runs after bindDetails, so the square image load replaces the cropped one in the
            // same view.
            bindPetImage(item, toDoPetImage, noPetImageLayout, petImageLayout, petFirstChar)

            applyStrokeColor(binding, item)

            // Set after bindCheckbox, so this click listener also receives taps forwarded from the
            // extended area.
            binding.checkBox.setOnClickListener { view ->
                listener.onToDoChecked(binding.checkBox, item, bindingAdapterPosition)
            }
        }

    }

}
