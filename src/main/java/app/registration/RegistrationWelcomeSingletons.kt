/*
 * Holds composable lambdas for the registration flow: a compact verified badge usable within the
 * module, and two private previews that render RegistrationWelcomeScreen with fixed sample account
 * values and a no-op button callback. As values of composable function type, they are invoked like
 * functions from inside other composable content.
 */
package app.registration

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import com.galmezo.petpartner.R
import ui.theme.verified

/**
 * Small "verified" badge: a check icon followed by the verified label.
 */
internal val VerifiedLabel: @Composable () -> Unit = {

    Row(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {

        // The 12dp icon and the label share the verified color, so the badge reads as one unit;
        // the null description leaves the meaning to the text.
        Icon(
            imageVector = Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = verified,
        )

        Spacer(Modifier.width(4.dp))

        Text(
            text = stringResource(R.string.verified),
            color = verified,
            style = MaterialTheme.typography.labelSmall,
        )

    }
}

// Sample screens with placeholder account data.
private val WelcomePreviewOne: @Composable () -> Unit = {

    RegistrationWelcomeScreen(
        firstName = "Sam",
        firstNameWithLastName = "Sam Rivera",
        emailAddress = "sam.rivera@mail.example",
        onGetStartedClick = {},
    )
}

/**
 * Passes the same arguments as WelcomePreviewOne, so both render an identical screen.
 */
private val WelcomePreviewTwo: @Composable () -> Unit = {

    RegistrationWelcomeScreen(
        firstName = "Sam",
        firstNameWithLastName = "Sam Rivera",
        emailAddress = "sam.rivera@mail.example",
        onGetStartedClick = {},
    )
}
