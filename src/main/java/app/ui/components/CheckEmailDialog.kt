/*
 * Shows a "check your email" message for an address that newInstance stores in the fragment's
 * arguments, rendering it through RegistrationInProgressContent inside a full-width, transparent
 * dialog window. Each of the two taps logs an analytics event and then dismisses the dialog. Only
 * the "use different email" tap also calls the host's callback.
 */
package app.ui.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.DialogFragment
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import ui.theme.AppTheme

/**
 * A DialogFragment that displays a check email message.
 */
class CheckEmailDialog : DialogFragment() {

    /**
     * Set by the host after creating the dialog. It is kept only on this instance, not in the
     * arguments bundle, and the safe call means the tap simply dismisses when it is unset.
     */
    var onUseDifferentEmail: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Make the dialog cancelable
        isCancelable = true

        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, so it is
            // released together with the fragment's view.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AppTheme(dynamicColor = false) {
                    // Read from the arguments at composition time. It falls back to an empty
                    // string when the dialog was not built through newInstance.
                    val email = arguments?.getString(ARG_EMAIL) ?: ""
                    // Both handlers use dismissAllowingStateLoss, so a tap arriving after the
                    // host's state is saved does not throw. The callback runs after the dismiss is
                    // requested.
                    RegistrationInProgressContent(
                        email = email,
                        onUseDifferentEmail = {
                            // Track analytics
                            FirebaseAnalyticsHelper.logTrackedEvent(
                                type = AnalyticsAction.TAP,
                                name = "useDifferentEmail",
                                location = AnalyticsScreen.SPLASH_SCREEN,
                            )

                            dismissAllowingStateLoss()
                            onUseDifferentEmail?.invoke()
                        },
                        onHideCheckYourEmail = {
                            // Track analytics
                            FirebaseAnalyticsHelper.logTrackedEvent(
                                type = AnalyticsAction.TAP,
                                name = "hideCheckYourEmail",
                                location = AnalyticsScreen.SPLASH_SCREEN,
                            )

                            dismissAllowingStateLoss()
                        }
                    )
                }
            }
        }
    }

    /**
     * The dialog's window exists only after super.onStart(), so size and background are applied
     * here.
     */
    override fun onStart() {
        super.onStart()
        // Set the dialog width to match parent
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Make the dialog background transparent
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    companion object {
        /**
         * Key shared by newInstance when writing and onCreateView when reading the address.
         */
        private const val ARG_EMAIL = "email"

        /**
         * Creates a new instance of the CheckEmailDialog with the specified email
         * @param email The email address to display in the message
         * @return A new CheckEmailDialog instance
         */
        fun newInstance(email: String): CheckEmailDialog {
            return CheckEmailDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_EMAIL, email)
                }
            }
        }
    }
}
