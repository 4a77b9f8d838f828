/*
 * Shows the dialog that follows an appointment request, offering an insurance section or a care
 * credit section and reporting the user's choices back to the host. newInstance packs every option
 * into arguments. onViewCreated reads them back, picks a care credit topic from the service name,
 * sets the message text, wires the buttons and decides which section is visible. The Done button
 * calls onDone directly, and onDestroy calls onDone for any other close, using doneClicked so Done
 * does not trigger it twice. The listener comes from the host context in onAttach and is cleared
 * in onDetach.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.AppointmentSubmittedDialogBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.view.activities.CareCreditEducationActivity.CareCreditTopic
import timber.log.Timber
import java.util.Locale

class AppointmentOptionsDialog : DialogFragment() {

    private var listener: AppointmentOptionsListener? = null

    private var binding: AppointmentSubmittedDialogBinding? = null
    private val mBinding get() = binding!!
    /**
     * Only the Done button sets this to true. Closing through See plans, Learn more or any other
     * dismissal leaves it false, so onDestroy still sends onDone for those paths.
     */
    private var doneClicked: Boolean = false

    // params for determining which sections to show
    private var canShowInsurance: Boolean = false
    private var canShowCareCredit: Boolean = false
    private var dialogMessage: String? = null
    
    // params for determining whether the modal is turned off for this section
    private var isCareCreditModalOff: Boolean = false
    private var isInsuranceModalOff: Boolean = false

    // params for determining which care credit section to show
    private var careCreditType: CareCreditTopic = CareCreditTopic.CARE_CREDIT_DEFAULT

    /**
     * Later checks override earlier ones, so their order sets precedence: a default-topic match
     * beats illness/surgery, which beats dental. For example, "Dental surgery" first sets DENTAL
     * and then ILLNESS_INJURY_SURGERY, while "Annual dental exam" ends as DEFAULT. Null, empty or
     * unmatched names give DEFAULT. Matching ignores case because the name is lowercased first.
     * The method also writes its result into careCreditType.
     */
    private fun determineCareCreditType(serviceName: String?): CareCreditTopic {
        // Reset first, so a topic from an earlier call never carries over.
        careCreditType = CareCreditTopic.CARE_CREDIT_DEFAULT

        if (serviceName == null) {
            return careCreditType
        }

        if (serviceName.isNotEmpty()) {
            val loweredServiceName = serviceName.lowercase(Locale.getDefault())

            if (loweredServiceName.contains("dental")) {
                careCreditType = CareCreditTopic.CARE_CREDIT_DENTAL
            }
            if (loweredServiceName.contains("sick pet exam") || loweredServiceName.contains("surgery")) {
                careCreditType = CareCreditTopic.CARE_CREDIT_ILLNESS_INJURY_SURGERY
            }
            if ((loweredServiceName.contains("annual") && loweredServiceName.contains("exam")) ||
                (loweredServiceName.contains("vaccination")) ||
                (loweredServiceName.contains("new") && loweredServiceName.contains("visit"))) {
                careCreditType = CareCreditTopic.CARE_CREDIT_DEFAULT
            }
        }

        return careCreditType
    }

    private fun bindClickListeners() {
        mBinding.dialogDoneButton.setOnClickListener {
            doneClicked = true
            listener?.onDone(mBinding.dialogDontShowCheckBox.isChecked, mBinding.insuranceCheckBox.isChecked)
            // The listener is notified before dismissing, so an exception from dismiss is only
            // logged and does not undo the callback.
            try {
                dismiss()
            } catch (e: Exception) {
                Timber.d("onDialogDoneButtonClicked: dismissed dialog error: %s", e.message)
            }
        }

        mBinding.insuranceSeePlansButton.setOnClickListener {
            try {
                FirebaseAnalyticsHelper.instance.logTrackedEvent(
                    AnalyticsAction.TAP,
                    "seePlans",
                    AnalyticsScreen.REQUEST_APPOINTMENT_MODAL
                )
                // The insurance checkbox is read before dismiss. An exception from the analytics
                // call, the listener or dismiss is recorded to Crashlytics, and any steps after it
                // are skipped.
                listener?.onSeePlans(mBinding.insuranceCheckBox.isChecked)
                dismiss()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        mBinding.dialogLearnMoreLink.setOnClickListener {
            try {
                dismiss()
                FirebaseAnalyticsHelper.instance.logTrackedEvent(
                    AnalyticsAction.TAP,
                    "learnMore",
                    AnalyticsScreen.CARE_CREDIT_MODAL
                )
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
            // This call sits outside the try, so the listener gets the care credit topic and the
            // don't-show checkbox state even if dismiss or analytics threw.
            listener?.onLearnMore(mBinding.dialogDontShowCheckBox.isChecked, careCreditType)
        }
    }

    private fun updateSectionVisibility(
        hasInsurance: Boolean,
        hasCareCredit: Boolean,
        hideCareCredit: Boolean,
        hideInsurance: Boolean
    ) {
        // when takes only the first matching branch, so insurance wins whenever it is present and
        // not turned off. For example, hasInsurance=true, hideInsurance=true, hasCareCredit=true
        // and hideCareCredit=false fall through to the second branch and show care credit. The two
        // visible branches leave the other group's visibility as the layout set it. Only the else
        // branch hides both groups and the separator.
        when {
            !hideInsurance && hasInsurance -> {
                mBinding.insuranceGroup.visibility = View.VISIBLE
                mBinding.separator.visibility = View.VISIBLE
            }
            !hideCareCredit && hasCareCredit -> {
                mBinding.dialogCreditGroup.visibility = View.VISIBLE
                mBinding.separator.visibility = View.VISIBLE
            }
            else -> {
                mBinding.dialogCreditGroup.visibility = View.GONE
                mBinding.insuranceGroup.visibility = View.GONE
                mBinding.separator.visibility = View.GONE
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is AppointmentOptionsListener) {
            throw java.lang.RuntimeException(context.toString() + " must implement AppointmentSubmittedDialog.ItemClickListener")
        }
        listener = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar. requestFeature has to run before the dialog's content is set,
        // which is why it is called here and not later.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AppointmentSubmittedDialogBinding.inflate(inflater, container, false)

        return mBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Covers every close other than Done. binding is never cleared, so the checkboxes can
        // still be read here after the view is gone.
        if (!doneClicked) {
            listener?.onDone(mBinding.dialogDontShowCheckBox.isChecked, mBinding.insuranceCheckBox.isChecked)
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Center the dialog with its animation and a transparent background
     */
    override fun onResume() {
        super.onResume()
        dialog?.window?.run {
            attributes.windowAnimations = R.style.DialogAnimation
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reads the service name under the same key that newInstance writes it with.
        val serviceName = arguments?.getString("")
        // If arguments are missing, every flag defaults to false. That leads to the else branch of
        // updateSectionVisibility, which hides both sections.
        canShowInsurance = arguments?.getBoolean("canShowInsurance") ?: false
        canShowCareCredit = arguments?.getBoolean("canShowCareCredit") ?: false
        dialogMessage = arguments?.getString("dialogMessage")
        isCareCreditModalOff = arguments?.getBoolean("isCareCreditModalOff") ?: false
        isInsuranceModalOff = arguments?.getBoolean("isInsuranceModalOff") ?: false

        careCreditType = determineCareCreditType(serviceName)
        // The topic's messageRes string becomes the care credit text, so the topic must be chosen
        // before this line.
        mBinding.dialogCreditMessage.text = getString(careCreditType.messageRes)

        // Without a non-empty custom message, the layout's own text stays.
        if (!dialogMessage.isNullOrEmpty()) {
            mBinding.dialogMessage.text = dialogMessage
        }

        bindClickListeners()
        updateSectionVisibility(
            hasInsurance = canShowInsurance,
            hasCareCredit = canShowCareCredit,
            hideCareCredit = isCareCreditModalOff,
            hideInsurance = isInsuranceModalOff
        )

        // Makes the container behind the dialog view transparent. If the parent cast fails, the
        // exception is recorded to Crashlytics instead of being thrown.
        try {
            val parent = requireView().parent as View
            parent.setBackgroundColor(Color.TRANSPARENT)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    companion object AppointmentOptionsDialogFactory {
        /**
         * Create a new AppointmentOptionsDialog instance.
         *
         * If both the care credit and insurance modals are enabled,
         * the insurance modal will take precedence over the care credit section
         * when both sections are set to be shown. Set both of them to false to
         * hide the modal altogether.
         *
         * @param serviceName           The name of the service that the user selected.
         *                              We determine whether to show ones that sound like
         *                              dental, injury, or surgical services through this param.
         * @param canShowInsurance      Whether the insurance section should be shown
         * @param canShowCareCredit     Whether the care credit section should be shown
         * @param dialogMessage         The main message to be shown in the dialog
         * @param isCareCreditModalOff  Whether the care credit modal is turned off
         * @param isInsuranceModalOff   Whether the insurance modal is turned off
         */
        fun newInstance(
            serviceName: String?,
            canShowInsurance: Boolean,
            canShowCareCredit: Boolean,
            dialogMessage: String?,
            isCareCreditModalOff: Boolean,
            isInsuranceModalOff: Boolean
        ): AppointmentOptionsDialog {
            val appointmentOptionsDialog = AppointmentOptionsDialog()
            val args = Bundle()
            args.putString("", serviceName)
            args.putBoolean("canShowInsurance", canShowInsurance)
            args.putBoolean("canShowCareCredit", canShowCareCredit)
            args.putString("dialogMessage", dialogMessage)
            args.putBoolean("isCareCreditModalOff", isCareCreditModalOff)
            args.putBoolean("isInsuranceModalOff", isInsuranceModalOff)
            appointmentOptionsDialog.arguments = args
            return appointmentOptionsDialog
        }
    }

    interface AppointmentOptionsListener {
        fun onDone(doneDontShow: Boolean?, insuranceCheckboxChecked: Boolean?)
        fun onSeePlans(insuranceCheckboxChecked: Boolean)
        fun onLearnMore(learnMoreDontShow: Boolean, careCreditTopic: CareCreditTopic)
    }
}
