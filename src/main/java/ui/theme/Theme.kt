/*
 * Builds fixed light and dark Material 3 color schemes from ThemeColors and wraps content in
 * MaterialTheme with the one darkTheme selects. When allowed, it also makes the window draw edge
 * to edge, with status and navigation bar icons contrasted to the theme. A set of ColorScheme
 * extension properties supplies extra role colors for buttons, text and surfaces, chosen by
 * whether the scheme is the light one.
 */
package ui.theme

import android.app.Activity
import android.view.View
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.compose.ui.graphics.Color

/**
 * Light roles; onTertiary and onError reuse other ThemeColors roles, and the inverse pair swaps
 * onSurface with surfaceVariant.
 */
private val lightColorScheme = lightColorScheme(
    primary              = ThemeColors.primary(),
    onPrimary            = Color.White,
    primaryContainer     = ThemeColors.primaryContainer(),
    onPrimaryContainer   = ThemeColors.onPrimaryContainer(),
    secondary            = ThemeColors.secondary(),
    onSecondary          = Color.White,
    secondaryContainer   = ThemeColors.secondaryContainer(),
    onSecondaryContainer = ThemeColors.onSecondaryContainer(),
    tertiary             = ThemeColors.tertiary(),
    onTertiary           = ThemeColors.secondary(),
    background           = Color.White,
    onBackground         = ThemeColors.onSurface(),
    surface              = ThemeColors.surface(),
    onSurface            = ThemeColors.onSurface(),
    surfaceVariant       = ThemeColors.surfaceVariant(),
    onSurfaceVariant     = ThemeColors.onSurfaceVariant(),
    outline              = ThemeColors.outline(),
    outlineVariant       = ThemeColors.outlineVariant(),
    error                = ThemeColors.error(),
    onError              = ThemeColors.onSurface(),
    errorContainer       = ThemeColors.errorContainer(),
    onErrorContainer     = ThemeColors.onErrorContainer(),
    inverseSurface       = ThemeColors.onSurface(),
    inverseOnSurface     = ThemeColors.surfaceVariant(),
    inversePrimary       = ThemeColors.inversePrimary(),
    scrim                = ThemeColors.scrim(),
)

/**
 * Dark roles reuse light values in swapped places: onPrimaryContainer takes the light
 * primaryContainer, surface takes the light onSurface with white text on it, and the inverse pair
 * is the light pair reversed.
 */
private val darkColorScheme = darkColorScheme(
    primary              = ThemeColors.primary(),
    onPrimary            = Color.White,
    primaryContainer     = ThemeColors.primaryContainerDark(),
    onPrimaryContainer   = ThemeColors.primaryContainer(),
    secondary            = ThemeColors.secondary(),
    onSecondary          = Color.White,
    secondaryContainer   = ThemeColors.primaryContainerDark(),
    onSecondaryContainer = ThemeColors.primaryContainer(),
    tertiary             = ThemeColors.tertiary(),
    onTertiary           = ThemeColors.secondary(),
    background           = ThemeColors.backgroundDark(),
    onBackground         = Color.White,
    surface              = ThemeColors.onSurface(),
    onSurface            = Color.White,
    surfaceVariant       = ThemeColors.onSurface(),
    onSurfaceVariant     = ThemeColors.surface(),
    outline              = ThemeColors.outlineDark(),
    outlineVariant       = ThemeColors.outlineVariantDark(),
    error                = ThemeColors.errorDark(),
    onError              = ThemeColors.onSurface(),
    errorContainer       = ThemeColors.errorContainerDark(),
    onErrorContainer     = ThemeColors.errorContainer(),
    inverseSurface       = ThemeColors.surfaceVariant(),
    inverseOnSurface     = ThemeColors.onSurface(),
    inversePrimary       = ThemeColors.primary(),
    scrim                = ThemeColors.scrim(),
)

@Composable
fun AppTheme(
    darkTheme   : Boolean = false,
    dynamicColor: Boolean = true,
    content     : @Composable () -> Unit,
) {
    // dynamicColor does not affect this choice; darkTheme alone picks between the two fixed
    // schemes.
    val colorScheme = if (darkTheme) darkColorScheme else lightColorScheme

    val view = LocalView.current
    // Edit mode (tool previews) skips the window changes, and dynamicColor = false leaves the
    // system bars as they are.
    if (dynamicColor && !view.isInEditMode) {
        // SideEffect runs after each successful composition, so the bar icons follow darkTheme
        // whenever it changes.
        SideEffect {
            updateSystemBars(view, darkTheme)
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography  = typography,
        content     = content,
    )
}

private fun updateSystemBars(view: View, darkTheme: Boolean) {
    // The view's context must itself be an Activity; a wrapping context makes this cast throw
    // ClassCastException.
    val window = (view.context as Activity).window
    // Passing false lets content draw behind the status and navigation bars instead of being laid
    // out between them.
    WindowCompat.setDecorFitsSystemWindows(window, false)

    // A light bar appearance means dark icons, so the light theme (darkTheme false) gets dark
    // icons and the dark theme light ones.
    val insetsController = WindowCompat.getInsetsController(window, view)
    insetsController.apply {
        isAppearanceLightStatusBars      = !darkTheme
        isAppearanceLightNavigationBars  = !darkTheme
    }
}

/**
 * Matched with equals against lightColorScheme; every scheme that does not match, not only
 * darkColorScheme, falls to the else branch and gets inversePrimary.
 */
val ColorScheme.buttonGhostContent
    @Composable get() = when (this) {
        lightColorScheme -> ThemeColors.primary()
        else             -> ThemeColors.inversePrimary()
    }

val ColorScheme.buttonOutlineBorder
    @Composable get() = when (this) {
        lightColorScheme -> ThemeColors.primary()
        else             -> ThemeColors.inversePrimary()
    }

val ColorScheme.buttonOutlineContent
    @Composable get() = when (this) {
        lightColorScheme -> ThemeColors.primary()
        else             -> ThemeColors.inversePrimary()
    }

/**
 * Same in both themes: primary buttons do not depend on the scheme.
 */
val ColorScheme.buttonPrimaryContainer
    @Composable get() = ThemeColors.secondary()

val ColorScheme.buttonPrimaryContent
    @Composable get() = Color.White

val ColorScheme.buttonDestructiveContainer
    @Composable get() = when (this) {
        lightColorScheme -> ThemeColors.destructive()
        else             -> ThemeColors.destructiveDark()
    }

val ColorScheme.buttonDestructiveContent
    @Composable get() = Color.White

/**
 * Disabled buttons in the dark scheme borrow the light scheme's onSurfaceVariant for the border
 * and outlineDark for the content.
 */
val ColorScheme.buttonDisabledBorder
    @Composable get() = when (this) {
        lightColorScheme -> ThemeColors.outline()
        else             -> ThemeColors.onSurfaceVariant()
    }

val ColorScheme.buttonDisabledContainer
    @Composable get() = when (this) {
        lightColorScheme -> ThemeColors.outlineVariant()
        else             -> ThemeColors.outlineVariantDark()
    }

val ColorScheme.buttonDisabledContent
    @Composable get() = when (this) {
        lightColorScheme -> ThemeColors.onSurfaceVariant()
        else             -> ThemeColors.outlineDark()
    }

/**
 * Matches the onBackground of each scheme.
 */
val ColorScheme.textDefault
    @Composable get() = when (this) {
        lightColorScheme -> ThemeColors.onSurface()
        else             -> Color.White
    }

val ColorScheme.textSubtle
    @Composable get() = when (this) {
        lightColorScheme -> ThemeColors.onSurfaceVariant()
        else             -> ThemeColors.textSubtleDark()
    }

val ColorScheme.textLink
    @Composable get() = when (this) {
        lightColorScheme -> ThemeColors.textLink()
        else             -> ThemeColors.textLinkDark()
    }

/**
 * Matches the background each scheme sets: white for light, backgroundDark for dark.
 */
val ColorScheme.surfaceBase
    @Composable get() = when (this) {
        lightColorScheme -> Color.White
        else             -> ThemeColors.backgroundDark()
    }
