/*
 * Shows a blocking progress card while an email address is being checked. newInstance puts the
 * message and the address in the fragment arguments, and the Compose content reads them back when
 * it draws. onStart widens the dialog window and clears its background so only the rounded card
 * shows. The dialog holds no other state, and because the user cannot cancel it, whoever shows it
 * must also dismiss it.
 */
package app.ui.components

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import ui.theme.AppTheme
import ui.theme.surfaceBase
import ui.theme.textDefault
import ui.theme.textSubtle

/**
 * A DialogFragment that shows a progress indicator with a message while the email address of a
 * new account is being verified. It cannot be cancelled by the user; the caller dismisses it.
 */
class VerifyingEmailDialog : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With isCancelable false, neither the back button nor a tap outside closes the dialog.
        isCancelable = false

        return ComposeView(requireContext()).apply {
            // Disposal of the composition follows the fragment's view lifecycle, so the
            // composition is torn down when that view is destroyed rather than when the
            // ComposeView leaves its window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme(dynamicColor = false) {
                    // Missing arguments show as empty text instead of failing; for example, a
                    // dialog created without newInstance draws only the spinner.
                    val message = arguments?.getString(ARG_MESSAGE) ?: ""
                    val email = arguments?.getString(ARG_EMAIL) ?: ""
                    // The 16 dp horizontal padding here, together with the full-width window set
                    // in onStart, leaves a 16 dp margin on each side of the card.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceBase,
                        ),
                        shape = RoundedCornerShape(16.dp),
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp, vertical = 32.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            CircularProgressIndicator()
                            Spacer(Modifier.height(16.dp))
                            Text(
                                text = message,
                                style = MaterialTheme.typography.bodyLarge,
                                color = MaterialTheme.colorScheme.textSubtle,
                                textAlign = TextAlign.Center,
                            )
                            Spacer(Modifier.height(4.dp))
                            Text(
                                text = email,
                                style = MaterialTheme.typography.bodyLarge,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.textDefault,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, once the dialog and its window exist; MATCH_PARENT width lets the
        // card's fillMaxWidth reach across the screen.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A transparent window background leaves only the card's rounded shape visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    companion object {
        private const val ARG_MESSAGE = "message"
        private const val ARG_EMAIL = "email"

        /**
         * @param message The text shown under the progress indicator
         * @param email The email address being verified
         */
        fun newInstance(message: String, email: String): VerifyingEmailDialog {
            // The values go into the arguments Bundle, which the fragment manager restores after
            // recreation, so the message and email survive a rotation.
            return VerifyingEmailDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_MESSAGE, message)
                    putString(ARG_EMAIL, email)
                }
            }
        }
    }
}
