/*
 * Builds an alert telling the user they were logged out, with a single OK button. newInstance
 * stores an optional message in arguments. onCreateDialog shows that message, falling back to the
 * force_logout_message resource when the argument is absent or null.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.galmezo.petpartner.R

class ForceLogoutDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val message = arguments?.getString(FORCE_LOGOUT_DIALOG_MESSAGE, getString(R.string.force_logout_message))
            ?: getString(R.string.force_logout_message)

        return AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok)) { dialog, which ->
            }
            .create()
    }

    companion object ForceLogoutDialogFactory {
        private val FORCE_LOGOUT_DIALOG_MESSAGE = "force_logout_dialog_message"

        fun newInstance(message: String?) = ForceLogoutDialog().apply {
            arguments = Bundle()
            arguments!!.putString(FORCE_LOGOUT_DIALOG_MESSAGE, message)
        }
    }
}
