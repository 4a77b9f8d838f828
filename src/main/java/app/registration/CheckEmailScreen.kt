/*
 * Renders the pending email verification UI as a standalone card and as a full screen that hosts
 * it. CheckEmailScreen wraps CheckEmailCard in a Scaffold whose top bar carries the back action,
 * and it passes no onBack to the card, so the card's own corner button stays hidden there. Neither
 * holds state: each recomposition redraws from the email and callbacks alone.
 */
package app.registration

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.galmezo.petpartner.R
import ui.theme.screenBackground
import ui.theme.surfaceBase
import ui.theme.textDefault
import ui.theme.textLink
import ui.theme.textSubtle

/**
 * "Check your email" card, shown while email verification is pending.
 * Shows a back button in the top corner when [onBack] is set.
 */
@Composable
fun CheckEmailCard(
    email: String,
    onUseDifferentEmail: () -> Unit,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
) {
    // The caller's modifier comes first, so its constraints apply before the card adds full width
    // and a 16dp side inset; zero elevation leaves the card flat, set apart only by the
    // surfaceBase color.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceBase,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp,
        ),
        shape = RoundedCornerShape(16.dp),
    ) {

        // A Box lets the optional back button overlay the content; children draw in order, so the
        // button placed after the Column sits on top of it in the top end corner.
        Box(
            modifier = Modifier.fillMaxWidth(),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A null content description marks the image as decorative, so accessibility
                // services skip it and the title text carries the meaning.
                Image(
                    painter = painterResource(id = R.drawable.ic_email_registration),
                    contentDescription = null,
                    modifier = Modifier.size(70.dp),
                )
                // Gaps are written as sums; this one is 16dp plus 1dp, giving 17dp between the
                // icon and the title.
                Spacer(Modifier.height(16.dp + 1.dp))
                Text(
                    text = stringResource(R.string.email_verification_pending_title),
                    style = MaterialTheme.typography.headlineSmall,
                    color = MaterialTheme.colorScheme.textDefault,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(8.dp + 1.dp))
                Text(
                    text = stringResource(R.string.email_verification_pending_sent_to),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.textSubtle,
                    textAlign = TextAlign.Center,
                )
                // The sent-to line, the bold email and the closing phrase are separate Text items,
                // so the address always gets its own centered line; each gap between them is 3dp
                // plus 1dp, or 4dp.
                Spacer(Modifier.height(3.dp + 1.dp))
                Text(
                    text = email,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.textDefault,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(3.dp + 1.dp))
                Text(
                    text = "to finish setting up your account.",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.textSubtle,
                    textAlign = TextAlign.Center,
                )
                // A 32dp gap (24dp plus 8dp) separates the message from the link-styled action
                // below.
                Spacer(Modifier.height(24.dp + 8.dp))
                // The clickable modifier covers the whole text bounds, so a tap anywhere on the
                // label calls onUseDifferentEmail.
                Text(
                    text = stringResource(R.string.email_verification_use_different_email),
                    modifier = Modifier.clickable(onClick = onUseDifferentEmail),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.textLink,
                    textAlign = TextAlign.Center,
                )
            }
            // With onBack null the card has no exit of its own; CheckEmailScreen relies on this
            // and supplies the back action from its top bar instead.
            if (onBack != null) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.align(Alignment.TopEnd),
                ) {
                    // Color.Unspecified turns off tinting, so the drawable is drawn in its own
                    // colors rather than the content color.
                    Icon(
                        painter = painterResource(id = R.drawable.ic_back_register),
                        tint = Color.Unspecified,
                        contentDescription = null,
                    )
                }
            }
        }
    }
}

/**
 * Full-screen wrapper that shows [CheckEmailCard] below a top bar with a back button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CheckEmailScreen(
    email: String,
    onBack: () -> Unit,
    onUseDifferentEmail: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The paddingValues from the Scaffold are applied to the Box so the card is laid out below the
    // top bar, not under it.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_back_register),
                            tint = Color.Unspecified,
                            contentDescription = null,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = screenBackground,
                ),
            )
        },
        containerColor = screenBackground,
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.Center,
        ) {
            // Centering counts the 40dp bottom padding (32dp plus 8dp) as part of the card, so the
            // visible card sits 20dp above the true center; onBack stays at its null default to
            // avoid a second back button.
            CheckEmailCard(
                email = email,
                onUseDifferentEmail = onUseDifferentEmail,
                modifier = Modifier
                    .padding(bottom = 32.dp + 8.dp),
            )
        }
    }
}
