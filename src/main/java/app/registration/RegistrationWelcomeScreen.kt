/*
 * Draws the last registration step as one Compose screen: a centred column inside a Scaffold with
 * a greeting, a card holding the account's full name, its email and VerifiedLabel, and a
 * full-width PrinoTecButton. The screen keeps no state of its own. Every value arrives as a
 * parameter, and onGetStartedClick is the only way out, so the caller decides what happens next.
 */
package app.registration

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ui.components.PrinoTecButton
import com.galmezo.petpartner.R
import ui.theme.screenBackground
import ui.theme.surfaceBase
import ui.theme.textDefault
import ui.theme.textSubtle

/**
 * Welcome shown once registration is complete: greets the user by first name, shows the new
 * account (full name, verified email) and offers a "Get Started" button.
 */
@Composable
fun RegistrationWelcomeScreen(
    firstName: String,
    firstNameWithLastName: String,
    emailAddress: String,
    onGetStartedClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The Scaffold's inset padding goes on first and the fixed 16 dp / 32 dp padding on top of it,
    // so the content stays clear of the system bars; Arrangement.Center then centres the whole
    // block vertically.
    Scaffold(
        modifier = modifier,
        containerColor = screenBackground,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp, vertical = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // Only an empty firstName drops the name and comma: "" gives "Welcome!", while "Lee"
            // gives "Welcome, Lee!". A firstName made only of spaces is not empty, so it still
            // takes the second form.
            Text(
                text = if (firstName.isEmpty()) "Welcome!" else "Welcome, $firstName!",
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.textDefault,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            // With zero elevation the card is flat; it stands out only through its 16 dp corners
            // and the surfaceBase colour against the screenBackground behind it.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceBase,
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                shape = RoundedCornerShape(16.dp),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The name and email are shown as passed in; TextAlign.Center keeps each line
                    // centred if a long value wraps.
                    Text(
                        text = firstNameWithLastName,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.textDefault,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = emailAddress,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.textSubtle,
                        textAlign = TextAlign.Center,
                    )
                    VerifiedLabel()
                }
            }
            Spacer(Modifier.height(32.dp))
            // Each tap calls onGetStartedClick directly, and fillMaxWidth lets the button span the
            // column inside its 16 dp side padding.
            PrinoTecButton(
                text = stringResource(R.string.get_started),
                onClick = onGetStartedClick,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
