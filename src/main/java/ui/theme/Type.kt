package ui.theme

import androidx.compose.material3.Typography

/**
 * Text styles of AppTheme: the Material 3 baseline type scale.
 */
val typography = Typography()
