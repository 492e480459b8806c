/*
 * Builds the Material 3 theme from a fixed light color scheme mapped onto HalalFinderColors and
 * the default M3 type scale with every style switched to Manrope. HalalFinderTheme passes both to
 * MaterialTheme, so composables inside it read them through MaterialTheme.
 */
package com.melbelix.halalfinder.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/**
 * Only these roles are set; every other role keeps lightColorScheme's default.
 */
private val LightColors = lightColorScheme(
    primary = HalalFinderColors.green,
    onPrimary = HalalFinderColors.surface,
    secondary = HalalFinderColors.gold,
    background = HalalFinderColors.background,
    onBackground = HalalFinderColors.ink,
    surface = HalalFinderColors.surface,
    onSurface = HalalFinderColors.ink,
    error = HalalFinderColors.closed,
)

// Manrope is applied app-wide as the M3 default family.
private fun TextStyle.manrope() = copy(fontFamily = manrope)

private fun halalFinderTypography(): Typography {
    val d = Typography() // M3 default scale; only the family is overridden
    // All fifteen styles are listed because any omitted parameter would fall back to the default
    // family instead of Manrope.
    return Typography(
        displayLarge = d.displayLarge.manrope(),
        displayMedium = d.displayMedium.manrope(),
        displaySmall = d.displaySmall.manrope(),
        headlineLarge = d.headlineLarge.manrope(),
        headlineMedium = d.headlineMedium.manrope(),
        headlineSmall = d.headlineSmall.manrope(),
        titleLarge = d.titleLarge.manrope(),
        titleMedium = d.titleMedium.manrope(),
        titleSmall = d.titleSmall.manrope(),
        bodyLarge = d.bodyLarge.manrope(),
        bodyMedium = d.bodyMedium.manrope(),
        bodySmall = d.bodySmall.manrope(),
        labelLarge = d.labelLarge.manrope(),
        labelMedium = d.labelMedium.manrope(),
        labelSmall = d.labelSmall.manrope(),
    )
}

@Composable
fun HalalFinderTheme(
    content: @Composable () -> Unit,
) {
    // The typography is rebuilt each time this body recomposes.
    MaterialTheme(colorScheme = LightColors, typography = halalFinderTypography(), content = content)
}
