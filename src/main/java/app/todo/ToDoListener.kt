package app.todo

import android.content.Intent
import android.widget.CheckBox
import com.galmezo.petpartner.data.models.db.Note

/**
 * Callbacks from the to-do adapters to the fragment that hosts the list.
 */
interface ToDoListener {
    fun onToDoChecked(toDoCheckBox: CheckBox, note: Note, position: Int)
    fun onNoteEdited(note: Note?)
    fun launchForResult(intent: Intent?)
}
