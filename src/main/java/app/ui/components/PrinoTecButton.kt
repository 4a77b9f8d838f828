/*
 * Draws one app-wide button in four looks chosen by ButtonStyle, all sharing the capsule shape,
 * fixed height, width cap and padding from the private constants at the end. PrinoTecButton folds
 * loading into the enabled flag and hands the same arguments to one of four private composables.
 * Each of those wraps a Material 3 button with colors read from theme extension properties on the
 * color scheme. Each variant lays out the same row: a small progress ring while loading, otherwise
 * the optional icon, each followed by a gap, then the label. Nothing is remembered here, so every
 * look is rebuilt from the parameters on each recomposition.
 */
package app.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ui.theme.buttonDestructiveContainer
import ui.theme.buttonDestructiveContent
import ui.theme.buttonDisabledBorder
import ui.theme.buttonDisabledContainer
import ui.theme.buttonDisabledContent
import ui.theme.buttonGhostContent
import ui.theme.buttonOutlineBorder
import ui.theme.buttonOutlineContent
import ui.theme.buttonPrimaryContainer
import ui.theme.buttonPrimaryContent

/**
 * Pet Desk Button Component
 *
 * Unified button component supporting four styles:
 * - Primary: filled container
 * - Outline: outlined border, transparent container
 * - Ghost: transparent text button
 * - Destructive: filled container in destructive colors
 *
 * All buttons use Capsule shape: CornerRadius(50)
 * All buttons have a height of 48.dp (minimum touch target size)
 * Buttons adapt to container width up to 400.dp maximum
 *
 * While loading, the button is disabled and shows a progress indicator.
 */
@Composable
fun PrinoTecButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: ButtonStyle = ButtonStyle.Primary,
    enabled: Boolean = true,
    loading: Boolean = false,
    icon: (@Composable () -> Unit)? = null
) {
    // Loading overrides enabled. With enabled = true and loading = true the result is false, so
    // the Material button ignores taps and shows its disabled colors until loading turns false
    // again.
    val isEnabled = enabled && !loading

    // Every branch forwards the same six arguments. Only the private composable, and so the color
    // set and border, differs.
    when (style) {
        ButtonStyle.Primary -> PrimaryButton(
            text = text,
            onClick = onClick,
            modifier = modifier,
            enabled = isEnabled,
            loading = loading,
            icon = icon
        )
        ButtonStyle.Outline -> OutlineButton(
            text = text,
            onClick = onClick,
            modifier = modifier,
            enabled = isEnabled,
            loading = loading,
            icon = icon
        )
        ButtonStyle.Ghost -> GhostButton(
            text = text,
            onClick = onClick,
            modifier = modifier,
            enabled = isEnabled,
            loading = loading,
            icon = icon
        )
        ButtonStyle.Destructive -> DestructiveButton(
            text = text,
            onClick = onClick,
            modifier = modifier,
            enabled = isEnabled,
            loading = loading,
            icon = icon
        )
    }
}

/**
 * Primary Button
 * Filled button with primary container and content colors
 */
@Composable
private fun PrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    loading: Boolean,
    icon: (@Composable () -> Unit)?
) {
    // Read once so the button colors and the progress ring color come from the same scheme. The
    // button* names are extension properties imported from ui.theme.
    val colorScheme = MaterialTheme.colorScheme

    // The caller's modifier comes first, so the fixed height and the 400.dp width cap are applied
    // inside any size constraints the caller's modifier sets.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(MinTouchTargetSize)
            .widthIn(max = MaxButtonWidth),
        enabled = enabled,
        shape = ButtonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = colorScheme.buttonPrimaryContainer,
            contentColor = colorScheme.buttonPrimaryContent,
            disabledContainerColor = colorScheme.buttonDisabledContainer,
            disabledContentColor = colorScheme.buttonDisabledContent
        ),
        contentPadding = PaddingValues(horizontal = ButtonPadding)
    ) {
        // The ring takes the icon's place rather than sitting beside it. With loading true the
        // icon is not drawn, while the label stays so the button keeps its text while busy.
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(ProgressSize),
                color = if (enabled) {
                    colorScheme.buttonPrimaryContent
                } else {
                    colorScheme.buttonDisabledContent
                },
                strokeWidth = 2.dp
            )
            // The same IconSpacing follows the ring and the icon, so the label keeps one gap from
            // whichever leading element is shown.
            Spacer(modifier = Modifier.width(IconSpacing))
        } else if (icon != null) {
            icon()
            Spacer(modifier = Modifier.width(IconSpacing))
        }
        // The label is always drawn. With neither loading nor an icon it is the only child and has
        // no leading gap.
        Text(text = text)
    }
}

/**
 * Outline Button
 * Transparent background with colored border and text
 */
@Composable
private fun OutlineButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    loading: Boolean,
    icon: (@Composable () -> Unit)?
) {
    val colorScheme = MaterialTheme.colorScheme

    // The enabled container is transparent but the disabled one is buttonDisabledContainer, so a
    // disabled outline button gains a fill as well as losing its accent colors.
    OutlinedButton(
        onClick = onClick,
        modifier = modifier
            .height(MinTouchTargetSize)
            .widthIn(max = MaxButtonWidth),
        enabled = enabled,
        shape = ButtonShape,
        colors = ButtonDefaults.outlinedButtonColors(
            containerColor = Color.Transparent,
            contentColor = colorScheme.buttonOutlineContent,
            disabledContainerColor = colorScheme.buttonDisabledContainer,
            disabledContentColor = colorScheme.buttonDisabledContent
        ),
        border = BorderStroke(
            width = 1.dp,
            color = if (enabled) {
                // The border is passed as a plain BorderStroke rather than through
                // outlinedButtonColors, so its enabled and disabled colors must be chosen here by
                // hand.
                colorScheme.buttonOutlineBorder
            } else {
                colorScheme.buttonDisabledBorder
            }
        ),
        contentPadding = PaddingValues(horizontal = ButtonPadding)
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(ProgressSize),
                color = if (enabled) {
                    colorScheme.buttonOutlineContent
                } else {
                    colorScheme.buttonDisabledContent
                },
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(IconSpacing))
        } else if (icon != null) {
            icon()
            Spacer(modifier = Modifier.width(IconSpacing))
        }
        Text(text = text)
    }
}

/**
 * Ghost Button
 * Transparent background with colored text
 */
@Composable
private fun GhostButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    loading: Boolean,
    icon: (@Composable () -> Unit)?
) {
    val colorScheme = MaterialTheme.colorScheme

    // Unlike the outline look, both container colors are transparent and no border is drawn. Only
    // the text and ring colors show the disabled state.
    TextButton(
        onClick = onClick,
        modifier = modifier
            .height(MinTouchTargetSize)
            .widthIn(max = MaxButtonWidth),
        enabled = enabled,
        shape = ButtonShape,
        colors = ButtonDefaults.textButtonColors(
            containerColor = Color.Transparent,
            contentColor = colorScheme.buttonGhostContent,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = colorScheme.buttonDisabledContent
        ),
        contentPadding = PaddingValues(horizontal = ButtonPadding)
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(ProgressSize),
                color = if (enabled) {
                    colorScheme.buttonGhostContent
                } else {
                    colorScheme.buttonDisabledContent
                },
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(IconSpacing))
        } else if (icon != null) {
            icon()
            Spacer(modifier = Modifier.width(IconSpacing))
        }
        Text(text = text)
    }
}

/**
 * Destructive Button
 * Filled button with destructive container and content colors
 */
@Composable
private fun DestructiveButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean,
    loading: Boolean,
    icon: (@Composable () -> Unit)?
) {
    val colorScheme = MaterialTheme.colorScheme

    // Same layout as PrimaryButton; only the enabled container and content colors differ. The
    // disabled colors are shared, so a disabled destructive button looks like a disabled primary
    // one.
    Button(
        onClick = onClick,
        modifier = modifier
            .height(MinTouchTargetSize)
            .widthIn(max = MaxButtonWidth),
        enabled = enabled,
        shape = ButtonShape,
        colors = ButtonDefaults.buttonColors(
            containerColor = colorScheme.buttonDestructiveContainer,
            contentColor = colorScheme.buttonDestructiveContent,
            disabledContainerColor = colorScheme.buttonDisabledContainer,
            disabledContentColor = colorScheme.buttonDisabledContent
        ),
        contentPadding = PaddingValues(horizontal = ButtonPadding)
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(ProgressSize),
                color = if (enabled) {
                    colorScheme.buttonDestructiveContent
                } else {
                    colorScheme.buttonDisabledContent
                },
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(IconSpacing))
        } else if (icon != null) {
            icon()
            Spacer(modifier = Modifier.width(IconSpacing))
        }
        Text(text = text)
    }
}

/**
 * Applied as an exact height on every variant; 48.dp matches the usual minimum touch target size.
 */
private val MinTouchTargetSize = 48.dp
/**
 * An upper bound only, with no minimum, so a short label gives a narrow button and a long one
 * stops growing at 400.dp.
 */
private val MaxButtonWidth = 400.dp
/**
 * The Int overload of RoundedCornerShape takes a percent, so 50 rounds each corner by half the
 * shorter side. With the 48.dp height each end becomes a 24.dp-radius half circle, giving the
 * capsule.
 */
private val ButtonShape = RoundedCornerShape(50)
/**
 * Used for horizontal padding only. Vertical padding stays zero, so the row works within the full
 * 48.dp height.
 */
private val ButtonPadding = 24.dp
/**
 * Diameter of the loading ring, kept well below the 48.dp height so starting or stopping loading
 * does not change the button's height.
 */
private val ProgressSize = 20.dp
/**
 * Gap placed after the ring or the icon, before the label.
 */
private val IconSpacing = 8.dp
