package com.brilenia.claudmeter.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Full colour palette consumed by widgets and composables.
 */
data class ThemePalette(
    // Surfaces
    val background: Color,
    val panel: Color,
    val panelSecondary: Color,
    val pill: Color,
    val barTrack: Color,

    // Semantic
    val green: Color,
    val yellow: Color,
    val orange: Color,
    val red: Color,
    val cyan: Color,
    val muted: Color,
    val shadow: Color,

    // Text hierarchy
    val ink: Color,
    val inkSoft: Color,
    val inkMute: Color,
    val inkFaint: Color,

    // Accent
    val accent: Color,
    val accentSoft: Color,

    // Hairline / divider.
    val line: Color,
)
