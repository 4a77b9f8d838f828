package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galmezo.petpartner.R

/**
 * Shown while a smart-link appointment request is on its way to the clinic's scheduler. It cannot
 * be cancelled by the user; the caller dismisses it when the response arrives.
 */
class AppointmentSubmittedDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        val context = requireContext()
        val progress = ProgressBar(context).apply {
            isIndeterminate = true
        }
        return AlertDialog.Builder(context)
            .setMessage(R.string.sending_request)
            .setView(progress)
            .create()
    }

    companion object {
        fun newInstance(): AppointmentSubmittedDialog = AppointmentSubmittedDialog()
    }
}
