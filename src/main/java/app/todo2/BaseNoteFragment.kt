/*
 * Shared base for the to-do fragments: it holds the activity-scoped HomeViewModel, handles a to-do
 * checkbox tap and reloads notes after an activity launched for result comes back OK. completeTask
 * is the main path. Unchecked or non-recurring to-dos are removed from the adapter and sent to
 * updateToDo at once, while checking a recurring one with a date first asks for confirmation in a
 * dialog. A "don't ask again" box can silence that dialog; its state is kept in SecurePreferences
 * under one key, read before the dialog and written as the box toggles. Subclasses supply the
 * adapter and forward onToDoChecked here.
 */
package app.todo2

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import base.BaseFragment
import app.navigation.ActivityStarter
import app.todo.BaseToDoAdapter
import app.todo.ToDoListener
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.models.db.Note
import com.galmezo.petpartner.data.models.requests.RecurringFrequency
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.viewmodel.HomeViewModel

open class BaseNoteFragment : BaseFragment(), ToDoListener {

    /**
     * Scoped to the host activity, so fragments under the same activity share one HomeViewModel,
     * built by createViewModelFactory the first time.
     */
    val viewModel: HomeViewModel by activityViewModels { createViewModelFactory() }

    /**
     * Registered in a property initializer so registration happens before the fragment starts, as
     * the result API requires.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result!!.resultCode == Activity.RESULT_OK) {
                viewModel.getNotes(force = true)
                // This call refetches only if the last update status is SUCCESS; otherwise only
                // the forced getNotes above has run.
                reloadToDos(true)
            }
        }

    open fun reloadToDos(refresh: Boolean = false) {
        // A null status value counts as not succeeded, so nothing reloads.
        val lastUpdateSucceeded = viewModel.getUpdateToDoStatus().value?.status == ResourceStatus.SUCCESS
        // Notes reload only when the last to-do update succeeded, and that status is then
        // cleared.
        if (lastUpdateSucceeded) {
            viewModel.getNotes(refresh)
            viewModel.setUpdateToDoStatus(null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStarter.attach(this)
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val application = requireActivity().application
        return HomeViewModel.HomeViewModelFactory(application)
    }

    override fun onToDoChecked(toDoCheckBox: CheckBox, note: Note, position: Int) {}

    public fun completeTask(
        toDoCheckBox: CheckBox,
        note: Note,
        position: Int,
        adapter: BaseToDoAdapter
    ) {
        // Returns silently when the fragment is detached, before any adapter or view model change.
        val hostActivity: FragmentActivity = activity ?: return
        val recurEventType = note.recurringFrequency?.interval
        val animal = note.animal
        // This quick path covers an unchecked box, a to-do without recurrence, an Unknown interval
        // or a missing event date; only a checked recurring to-do with a date goes on to the
        // dialog.
        if (!toDoCheckBox.isChecked || note.recurringFrequency == null || recurEventType == RecurringFrequency.UnitOfTime.Unknown || note.eventDateTimeOffset == null) {
            // A negative id marks a local copy. Its positive counterpart (for example, -42 gives
            // 42) is looked up and given the local event date before the update. If no match is
            // found, nothing is removed or updated.
            if (note.noteId < 0) {
                val remoteNote =
                    viewModel.findNoteById(id = note.noteId * -1)
                remoteNote?.eventDateTimeOffset = note.eventDateTimeOffset
                if (remoteNote != null) {
                    adapter.removeItem(position)
                    viewModel.updateToDo(remoteNote, toDoCheckBox.isChecked)
                    return
                }
            } else {
                adapter.removeItem(position)
                viewModel.updateToDo(note, toDoCheckBox.isChecked)
            }
            return
        }

        KeyboardUtils.hideKeyboard(hostActivity, toDoCheckBox)

        // While the preference is unset, the default false shows the dialog; once "don't ask
        // again" was ticked, the else branch completes the to-do directly.
        if(!readDontAskPreference(toDoCheckBox.context)) {
            val dialogView = View.inflate(toDoCheckBox.context, R.layout.checkbox, null)
            val checkBox = dialogView.findViewById<CheckBox>(R.id.checkbox)

            // The preference is written on every toggle, before Yes or Not yet is pressed, so
            // unticking the box brings the dialog back.
            checkBox.setOnCheckedChangeListener { checkView, isChecked ->
                onRemindCheckChanged(hostActivity, checkView, isChecked)
            }

            checkBox.setText(R.string.dont_ask_me_again)
            var content =
                getString(R.string.this_recurring_task_will_show_the_next_due_date_when_completed)
            // The personalised message needs a subject and the animal's first name; otherwise the
            // generic text stays.
            if (note.subject != null && (animal != null && animal.firstName != null)) {
                content = getString(R.string.did_you_finish_for, note.subject, animal.fullName())
                content += getString(R.string.this_recurring_task_will_show_the_next_due_date_when_completed_label)
            }

            val builder = AlertDialog.Builder(toDoCheckBox.context)
            builder.setTitle("Completed?")
            builder.setMessage(content)
            builder.setView(dialogView)
            // Not cancelable, so the dialog closes only through Yes or Not yet, and each of those
            // settles the checkbox state.
            builder.setCancelable(false)

            builder.setPositiveButton("Yes") { dialogInterface, i ->
                onConfirmComplete(adapter, position, note, toDoCheckBox, dialogInterface, i)
            }

            builder.setNeutralButton("Not yet") { dialog, which ->
                onCancelComplete(toDoCheckBox, dialog, which)
            }

            builder.create().show()
        } else  {
            adapter.removeItem(position)
            viewModel.updateToDo(note, toDoCheckBox.isChecked)
        }
    }

    private fun onConfirmComplete(
        adapter: BaseToDoAdapter,
        position: Int,
        note: Note,
        toDoCheckBox: CheckBox,
        dialogInterface: DialogInterface,
        i: Int
    ) {
        // Same removal and update as the direct path, done only after the user confirms.
        adapter.removeItem(position)
        viewModel.updateToDo(note, toDoCheckBox.isChecked)
        dialogInterface.dismiss()
    }

    private fun onCancelComplete(
        toDoCheckBox: CheckBox,
        dialog: DialogInterface,
        which: Int
    ) {
        // Reverts the tap; the to-do stays in the adapter and no update is sent.
        toDoCheckBox.isChecked = false
        dialog.dismiss()
    }

    private fun onRemindCheckChanged(
        hostActivity: FragmentActivity,
        checkView: CompoundButton,
        isChecked: Boolean
    ) {
        writeDontAskPreference(
            hostActivity,
            isChecked
        )
    }

    private fun writeDontAskPreference(context: Context, value: Boolean) {
        SecurePreferences(context).putBoolean("NOTE_DIALOG", value)
    }

    private fun readDontAskPreference(context: Context): Boolean {
        return SecurePreferences(context).getBoolean("NOTE_DIALOG", false)
    }

    override fun onNoteEdited(note: Note?) {
        viewModel.deleteToDo(note)
    }

    /**
     * Launches through resultLauncher, so an OK result reaches the refetch callback above.
     */
    override fun launchForResult(intent: Intent?) {
        ActivityStarter.launch(activity, intent, resultLauncher)
    }

}
