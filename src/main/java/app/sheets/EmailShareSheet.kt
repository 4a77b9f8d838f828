/*
 * Collects one email address in a bottom sheet and reports the result to the host activity. The
 * send button validates the trimmed input and either shows an error or calls onEmailSubmitted; any
 * other dismissal ends in onCancelled. The reported flag links the two paths, because dismiss()
 * after a submit still runs onDismiss.
 */
package app.sheets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ShareReminderRecordSheetBinding
import com.galmezo.petpartner.utils.EmailValidator
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet that asks for an email address to share the reminder records with. The host
 * activity must implement [ShareListener]; it hears either the submitted address or the cancel.
 */
class EmailShareSheet : BottomSheetDialogFragment() {

    private var binding: ShareReminderRecordSheetBinding? = null
    private var listener: ShareListener? = null

    /** Set once the listener has been told, so dismissing afterwards does not also cancel. */
    private var reported = false

    interface ShareListener {
        fun onEmailSubmitted(toEmail: String)
        fun onCancelled()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement ShareListener, listener stays null and both callbacks are
        // skipped without an error.
        listener = context as? ShareListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val sheetBinding = ShareReminderRecordSheetBinding.inflate(inflater, container, false)
        binding = sheetBinding
        sheetBinding.sendReminderRecords.setOnClickListener { onSendClicked() }
        sheetBinding.closeShareMedicalRecords.setOnClickListener { dismiss() }
        return sheetBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun onSendClicked() {
        val sheetBinding = binding ?: return
        // Null field text becomes an empty string, and surrounding spaces are cut before the
        // check, so they never reach the validator or the listener.
        val email = sheetBinding.sharedReminderRecordEmail.text?.toString()?.trim().orEmpty()
        if (!EmailValidator.isValidEmail(email)) {
            sheetBinding.sharedReminderRecordEmailTextInput.error = "Please enter a valid email address"
            return
        }
        sheetBinding.sharedReminderRecordEmailTextInput.error = null
        // This is set before dismiss(), so the onDismiss that follows does not also report a
        // cancel.
        reported = true
        listener?.onEmailSubmitted(email)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A dismissal caused by the activity being recreated, such as on rotation, does not count
        // as a cancel, so onCancelled is held back in that case.
        if (!reported && activity?.isChangingConfigurations != true) {
            reported = true
            listener?.onCancelled()
        }
    }

    companion object factory {
        fun newInstance(): EmailShareSheet = EmailShareSheet()
    }
}
