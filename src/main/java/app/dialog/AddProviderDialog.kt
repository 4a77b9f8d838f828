/*
 * Shows a centered dialog where the user types a referral code and hands that code to the hosting
 * activity. onAttach requires the attaching context to implement ReferralListener and keeps it
 * until onDetach. onCreateView inflates the binding, and onViewCreated then wires the two buttons,
 * so the buttons are bound only once the binding exists. Submitting logs an analytics tap that
 * carries the code, passes the code to the listener and closes the dialog.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.AddProviderByReferralDialogBinding
import com.galmezo.petpartner.R

class AddProviderDialog : BaseDialogFragment() {

    private var binding: AddProviderByReferralDialogBinding? = null
    /**
     * Non-null view of binding. It throws if read before onCreateView has assigned binding.
     */
    private val mBinding get() = binding!!

    private var listener: ReferralListener? = null

    private fun bindClickListeners() {
        mBinding.positiveButton.setOnClickListener {
            // The code is passed on exactly as typed, including an empty string, because nothing
            // checks it here.
            val refCode: String = mBinding.referralCode.text.toString()
            val params = mapOf<String, String>("refCode" to refCode)
            FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
                AnalyticsAction.TAP,
                "addProvider",
                AnalyticsScreen.PROVIDERS_TAB,
                params
            )
            // listener is null once onDetach has run. In that case the code is dropped and only
            // the dismiss happens.
            listener?.onRefCodeSubmitted(refCode)
            dismiss()
        }

        mBinding.negativeButton.setOnClickListener {
            dismiss()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host whose context does not implement ReferralListener fails right here with a
        // RuntimeException.
        if (context !is ReferralListener) {
            throw RuntimeException(context.toString() + " must implement AppointmentSubmittedDialog.ItemClickListener")
        }
        listener = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AddProviderByReferralDialogBinding.inflate(inflater, container, false)

        return mBinding.root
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

        bindClickListeners()
    }

    companion object AddProviderDialogFactory {
        fun newInstance(): AddProviderDialog {
            return AddProviderDialog()
        }
    }

    interface ReferralListener {
        fun onRefCodeSubmitted(refCode: String)
    }
}
