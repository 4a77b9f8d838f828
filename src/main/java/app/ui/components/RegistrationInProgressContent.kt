package app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.registration.CheckEmailCard

/**
 * Composable for the "Check your email" registration state.
 *
 * This composable wraps [CheckEmailCard].
 *
 * @param email The email address the verification email was sent to.
 * @param onUseDifferentEmail Called when the user wants to go back and enter a different email.
 * @param modifier Optional [Modifier] for layout adjustments.
 * @param onHideCheckYourEmail Optional callback when the user hides the check-email card.
 */
@Composable
fun RegistrationInProgressContent(
    email: String,
    onUseDifferentEmail: () -> Unit,
    modifier: Modifier = Modifier,
    onHideCheckYourEmail: (() -> Unit)? = null,
) {
    // Every argument passes through unchanged. A null onHideCheckYourEmail stays null, so
    // CheckEmailCard decides how to handle having no hide action.
    CheckEmailCard(
        email = email,
        onUseDifferentEmail = onUseDifferentEmail,
        modifier = modifier,
        onBack = onHideCheckYourEmail,
    )
}
