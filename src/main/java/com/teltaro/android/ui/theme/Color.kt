/*
 * Holds the app's fixed colors as top-level Compose values: brand accents with light and dark
 * shades, dark backgrounds, three text tones and terminal colors. Each literal is 0xAARRGGBB with
 * an FF alpha, so every color is fully opaque. Theme.kt maps most of them into a Material dark
 * scheme.
 */
package com.teltaro.android.ui.theme

import androidx.compose.ui.graphics.Color

// GaCy brand palette
val GaCyPurple = Color(0xFF7C3AED)
val GaCyPurpleLight = Color(0xFFA78BFA)
val GaCyPurpleDark = Color(0xFF5B21B6)

val GaCyCyan = Color(0xFF06B6D4)
val GaCyCyanLight = Color(0xFF22D3EE)
val GaCyCyanDark = Color(0xFF0E7490)

val GaCyPink = Color(0xFFEC4899)
val GaCyGreen = Color(0xFF10B981)
val GaCyAmber = Color(0xFFF59E0B)
val GaCyRed = Color(0xFFEF4444)

// Background palette
val BackgroundDark = Color(0xFF0B0F19)
val SurfaceDark = Color(0xFF111827)
val CardDark = Color(0xFF1F2937)
val BorderDark = Color(0xFF374151)

// Text colors
val TextPrimary = Color(0xFFF9FAFB)
val TextSecondary = Color(0xFF9CA3AF)
val TextMuted = Color(0xFF6B7280)

// Terminal colors
val TerminalBg = Color(0xFF05070A)
/**
 * The terminal colors, `GaCyGreen`, `GaCyAmber`, `GaCyRed`, `TextMuted` and the light shades are
 * not mapped into `DarkColorScheme`. They reach the UI only when referenced directly, not through
 * `MaterialTheme.colorScheme`.
 */
val TerminalGreen = Color(0xFF34D399)
