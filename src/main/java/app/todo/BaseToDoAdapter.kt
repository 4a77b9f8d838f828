/*
 * Binds each note in a shared list into a to-do row: subject, time, repeat and notes indicators,
 * pet image or initial, color tag, card stroke, checkbox, tap and long-press handlers. Subclasses
 * create the view holders and call these helpers for each row. Only removeItem and updateNotes
 * replace the notes list, and both notify the adapter afterwards. A long press asks for
 * confirmation, removes the row, then hands the note to the listener. A tap builds an intent for
 * the detail screen, and completed recurring notes whose interval is known get a negated noteId on
 * both paths.
 */
package app.todo

import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.TodoItemBinding
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.ColorTag
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import com.galmezo.petpartner.data.models.state.ToDoState
import com.galmezo.petpartner.view.activities.ToDoDetailActivity
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Locale

abstract class BaseToDoAdapter  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is never changed in place; each change assigns a new list. The private setter means
     * outside code must go through updateNotes or removeItem, which both notify the adapter.
     */
    var notes = listOf<Note>()
        private set

    /**
     * Returns the amount of widgets to put in the RecyclerView created by the manager
     *
     * @return Integer that represents the amount of widgets to put in RecyclerView and manager
     */
    override fun getItemCount(): Int {
        return notes.size
    }

    /**
     * NO_POSITION is what bindingAdapterPosition gives for a holder with no position.
     */
    fun removeItem(position: Int) {
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val mutableList = notes.toMutableList()

        // An index past the end, for example 5 when there are 3 notes, returns silently and sends
        // no notification.
        if (position !in notes.indices) {
            return
        }

        mutableList.removeAt(position)
        // The list is assigned before notifyItemRemoved so that getItemCount already reports the
        // smaller size when RecyclerView asks.
        notes = mutableList.toList()
        notifyItemRemoved(position)
    }

    /**
     * With no color tag the stroke falls back to purple's base color. A LATE state overrides any
     * tag color with negative500.
     */
    fun applyStrokeColor(binding: TodoItemBinding, item: Note) {
        val context = binding.todoBackground.context
        val colorTag = item.colorTag
        val stroke = ContextCompat
            .getColor(context, colorTag?.baseColor ?: ColorTag.PURPLE.baseColor)

        if (item.upcomingToDoState == ToDoState.LATE) {
            binding.todoCard.setStrokeColor(ContextCompat
                .getColor(binding.todoBackground.context, R.color.negative500))
        } else {
            binding.todoCard.setStrokeColor(stroke)
        }
    }

    fun bindCheckbox(binding: TodoItemBinding, value: Boolean) {
        // The listener is cleared before isChecked is set, so restoring the state on a recycled
        // row does not fire a handler left over from an earlier item.
        binding.checkBox.setOnCheckedChangeListener(null)
        binding.checkBox.isChecked = value
        // A tap on the larger area is forwarded through performClick. This toggles the box and
        // runs its own click listener as if the box itself had been tapped.
        binding.checkboxExtendedArea.setOnClickListener {
            binding.checkBox.performClick()
        }
    }

    fun bindDetails(binding: TodoItemBinding, item: Note) {
        val eventTimeTextView = binding.eventTime

        if (item.subject.isNullOrEmpty()) {
            binding.subject.visibility = View.GONE
        } else {
            binding.subject.visibility = View.VISIBLE
            binding.subject.text = item.subject
        }

        if (item.eventDateTimeOffset == null) {
            eventTimeTextView.visibility = View.GONE
        }
        else {
            eventTimeTextView.visibility = View.VISIBLE
            item.eventDateTimeOffset?.let {
                // The pattern gives a time with a locale-dependent AM/PM marker and the date as
                // month/day/two-digit year. For example, 15:05 prints as "3:05PM on " followed by
                // the date.
                val simpleDateFormat = SimpleDateFormat("h:mma 'on' M/d/yy", Locale.getDefault())
                eventTimeTextView.text = simpleDateFormat.format(it)
            }
        }

        if (item.recurringFrequency == null) {
            binding.repeatIndicator.visibility = View.GONE
        } else {
            binding.repeatIndicator.visibility = View.VISIBLE
        }

        if (item.message.isNullOrEmpty()) {
            binding.notesIndicator.visibility = View.GONE
        } else {
            binding.notesIndicator.visibility = View.VISIBLE
        }

        // Nothing is loaded when the cropped URL is null or empty.
        val thumbnailUrl = item.animal?.image?.croppedLowResURL
        if (!thumbnailUrl.isNullOrEmpty()) {
            Picasso.get().load(thumbnailUrl).into(binding.todoPetImage)
        }
    }

    fun bindLongClick(root: View, item: Note, pos: Int, listener: ToDoListener) {
        root.setOnLongClickListener{
            // The interval is read when the press happens, before the dialog opens, and the delete
            // button's check uses it later.
            val interval = item.recurringFrequency?.interval
            val context = root.context

            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setMessage(context.getString(R.string.delete_note, item.subject))
            alertDialogBuilder.setPositiveButton(context.getString(R.string.delete)) { dialog, which ->
                removeItem(notes.indexOfFirst { it === item })

                // Negate the noteId of a completed recurring ToDo
                // whose repeat interval is known.
                if (item.isCompleted && item.recurringFrequency != null &&
                    interval != RecurringFrequency.UnitOfTime.Unknown) {
                    // This changes the item itself, only once the delete is confirmed, so
                    // onNoteEdited, which deletes it, gets the negated id.
                    item.noteId *= -1
                }
                // The listener gets the note after its row is removed, with the negated id if the
                // condition above held.
                listener.onNoteEdited(item)
                dialog.dismiss()
            }

            alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel)) { dialog, which ->
                dialog.dismiss()
            }

            alertDialogBuilder.create().show()

            // Returning true consumes the long press, so the click listener set by bindClick does
            // not also fire.
            true
        }
    }

    fun bindClick(root: View, item: Note, listener: ToDoListener) {
        root.setOnClickListener {
            //fires analytics event
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "toDo", AnalyticsScreen.TO_DOS_TAB)

            // The extras are the origin screen, animalId only when the note has an animal, and
            // noteId.
            val intent = Intent(root.context, ToDoDetailActivity::class.java)
            intent.putExtra("origin", AnalyticsScreen.TO_DOS_TAB.value)

            item.animal?.let {
                intent.putExtra("animalId", it.animalId)
            }

            // Pass a negated noteId for a completed recurring ToDo
            // whose repeat interval is known.
            if (item.isCompleted && item.recurringFrequency != null &&
                item.recurringFrequency?.interval != RecurringFrequency.UnitOfTime.Unknown) {
                // A noteId of 42 is sent as -42. Unlike the long-press path, the note's own id
                // stays unchanged here.
                intent.putExtra("noteId", item.noteId * -1)
            } else {
                intent.putExtra("noteId", item.noteId)
            }

            listener.launchForResult(intent)
        }
    }

    fun bindPetImage(
        item: Note?,
        todoPetImage: ImageView,
        noPetImageLayout: LinearLayout,
        petImageLayout: RelativeLayout,
        petFirstChar: TextView
    ) {
        // The placeholder is shown first. The real image replaces it only when a non-empty square
        // URL exists, so rows without one keep the placeholder.
        todoPetImage.visibility = View.GONE
        noPetImageLayout.visibility = View.VISIBLE

        if (item != null) {
            val animal = item.animal
            if (animal != null) {
                val firstName = animal.firstName
                if (!firstName.isNullOrEmpty()) {
                    // A first name such as "luna" shows as "L".
                    petFirstChar.text = firstName[0].uppercaseChar().toString()
                }

                val imageSrc = animal.image?.squareLowResURL
                if (imageSrc != null && imageSrc.isNotEmpty()) {
                    Picasso.get()
                        .load(imageSrc)
                        .into(todoPetImage)
                    todoPetImage.visibility = View.VISIBLE
                    noPetImageLayout.visibility = View.GONE
                }

                // The content description is set only for a non-empty full name.
                if (animal.fullName().isNotEmpty()) {
                    petImageLayout.contentDescription = animal.fullName()
                }
            }
        }
    }

    /**
     * Set background and tint colors of checkbox widget to indicated a ToDo item category.
     *
     * @param binding View binding of the ToDo item
     * @param item Holds the color tag of the ToDo item
     */
    fun applyColorTag(binding: TodoItemBinding, item: Note) {
        // Any exception while coloring is recorded to Crashlytics. The row then keeps whatever
        // colors were applied before the failure.
        try {
            val context = binding.root.context
            val stroke = ContextCompat.getColor(context, item.colorTag?.baseColor ?: ColorTag.PURPLE.baseColor)
            // The light variant fills the row background, and the base color fills the pet-image
            // backdrop and tints the checkbox.
            val lightColor = ContextCompat.getColor(context, item.colorTag?.lightColor ?: ColorTag.PURPLE.lightColor)
            binding.todoBackground.setBackgroundColor(lightColor)
            binding.todoPetImageBackground.setBackgroundColor(stroke)
            // An absent tag yields an empty name, so no color description is set.
            val colorTagDisplayName = item.colorTag?.displayName ?: ""
            if (colorTagDisplayName.isNotEmpty()) {
                binding.todoPetImageBackground.contentDescription =
                    context.getString(R.string.to_do_color, colorTagDisplayName)
            }

            //Tint checkbox
            val states = arrayOf(
                intArrayOf(android.R.attr.state_checked),
                intArrayOf(-android.R.attr.state_checked)
            )

            // Both checked and unchecked states map to the same color, so the tint never changes
            // when the box is toggled.
            val colors = intArrayOf(
                stroke,
                stroke
            )
            binding.checkBox.buttonTintList = ColorStateList(states, colors)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * The caller's list is kept as given. notifyDataSetChanged rebinds every visible row rather
     * than animating individual changes.
     */
    fun updateNotes(newItems: List<Note>) {
        notes = newItems
        notifyDataSetChanged()
    }

}
