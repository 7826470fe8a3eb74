/*
 * Wraps content in a `MaterialTheme` that always uses one dark color scheme built from the
 * palette, plus the custom `Typography`. No light scheme or dynamic color is ever chosen.
 */
package com.teltaro.android.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Slots not set here, such as `error`, `onTertiary` and `surfaceTint`, keep `darkColorScheme`'s
 * Material defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = GaCyPurple,
    onPrimary = TextPrimary,
    primaryContainer = GaCyPurpleDark,
    onPrimaryContainer = TextPrimary,
    secondary = GaCyCyan,
    onSecondary = BackgroundDark,
    secondaryContainer = GaCyCyanDark,
    onSecondaryContainer = TextPrimary,
    tertiary = GaCyPink,
    background = BackgroundDark,
    onBackground = TextPrimary,
    surface = SurfaceDark,
    onSurface = TextPrimary,
    surfaceVariant = CardDark,
    onSurfaceVariant = TextSecondary,
    outline = BorderDark
)

@Composable
fun GaCyTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography,
        content = content
    )
}
