/*
 * Holds the app's Compose colour constants. Each ThemeColors function builds a new Color from a
 * fixed ARGB literal on every call, and two top-level vals give colours for single elements. Color
 * compares by value, so two results built from the same literal are equal.
 */
package ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The palette behind the light and dark colour schemes of Theme.kt (Material 3 baseline tones).
 */
object ThemeColors {
    fun primary() = Color(0xFF6750A4)
    fun primaryContainer() = Color(0xFFEADDFF)
    fun primaryContainerDark() = Color(0xFF4F378B)
    fun onPrimaryContainer() = Color(0xFF21005D)
    fun inversePrimary() = Color(0xFFD0BCFF)

    fun secondary() = Color(0xFF625B71)
    fun secondaryContainer() = Color(0xFFE8DEF8)
    fun onSecondaryContainer() = Color(0xFF1D192B)

    fun tertiary() = Color(0xFF7D5260)

    fun surface() = Color(0xFFFFFBFE)
    fun onSurface() = Color(0xFF1C1B1F)
    fun surfaceVariant() = Color(0xFFE7E0EC)
    fun onSurfaceVariant() = Color(0xFF49454F)
    fun backgroundDark() = Color(0xFF1C1B1F)

    fun outline() = Color(0xFF79747E)
    fun outlineDark() = Color(0xFF938F99)
    fun outlineVariant() = Color(0xFFCAC4D0)
    fun outlineVariantDark() = Color(0xFF49454F)

    fun error() = Color(0xFFB3261E)
    fun errorDark() = Color(0xFFF2B8B5)
    fun errorContainer() = Color(0xFFF9DEDC)
    fun errorContainerDark() = Color(0xFF8C1D18)
    fun onErrorContainer() = Color(0xFF410E0B)

    /**
     * destructive and destructiveDark repeat the literals of error and errorDark, so changing one
     * pair leaves the other as it was.
     */
    fun destructive() = Color(0xFFB3261E)
    fun destructiveDark() = Color(0xFFF2B8B5)

    /**
     * textLink and textLinkDark share their literals with primary and inversePrimary, and
     * textSubtleDark shares its literal with outlineVariant.
     */
    fun textLink() = Color(0xFF6750A4)
    fun textLinkDark() = Color(0xFFD0BCFF)
    fun textSubtleDark() = Color(0xFFCAC4D0)

    fun scrim() = Color(0xFF000000)
}

/** Background of the registration screens and their top bar. */
val screenBackground = Color(0xFFFFFBFE)

/** Colour of the "verified" badge. */
val verified = Color(0xFF2E7D32)
