/*
 * Defines three fixed color palettes as ThemePalette values, each built from nineteen colors
 * passed by position, so each color lands in the parameter at its place in ThemePalette's
 * constructor. Colors are 0xAARRGGBB longs, and a few entries carry a partial alpha byte, so they
 * blend over whatever is drawn beneath them. The Old School palette is also exposed as
 * single-color top-level values for code that reads one color directly instead of a palette.
 */
package com.brilenia.claudmeter.ui.theme

import androidx.compose.ui.graphics.Color

/** Old School palette, the default. */
val OldSchoolPalette = ThemePalette(
    Color(0xFF040605),
    Color(0xFF0B0F0D),
    Color(0xFF0B0F0D),
    Color(0xFF1B221E),
    Color(0xFF000000),
    Color(0xFF00FF9F),
    Color(0xFFFFD21C),
    Color(0xFFFF8A13),
    Color(0xFFFF3358),
    Color(0xFF36F3FF),
    Color(0xFF6EFFC3),
    Color(0x6600FF9F),
    Color(0xFFEFFFF5),
    Color(0xFFA8D9C0),
    Color(0xFF6EFFC3),
    Color(0xFF2D4D3D),
    Color(0xFF00FF9F),
    Color(0xFF6EFFC3),
    Color(0x3300FF9F),
)

/** Cyberpunk palette. */
val CyberpunkPalette = ThemePalette(
    Color(0xFF0D0221),
    Color(0xFF190033),
    Color(0xFF190033),
    Color(0xFF240046),
    Color(0xFF000000),
    Color(0xFF00FF9F),
    Color(0xFFF72585),
    Color(0xFF7209B7),
    Color(0xFFFF0000),
    Color(0xFF4CC9F0),
    Color(0xFFB392AC),
    Color(0x667209B7),
    Color(0xFFE0AAFF),
    Color(0xFFB392AC),
    Color(0xFF7209B7),
    Color(0xFF3C096C),
    Color(0xFFF72585),
    Color(0xFF4CC9F0),
    Color(0x337209B7),
)

/** Terracotta and cream palette on a black base. */
val AntropicPalette = ThemePalette(
    Color(0xFF000000),
    Color(0xFF1C1B18),
    Color(0xFF161513),
    Color(0xFF2A2825),
    Color(0xFF2A2723),
    Color(0xFF95A569),
    Color(0xFFB4C188),
    Color(0xFFC8A55A),
    Color(0xFFB3624C),
    Color(0xFFD9826A),
    Color(0xFF7C766B),
    Color(0x12FFFFFF),
    Color(0xFFEFE9DC),
    Color(0xFFC7C0B0),
    Color(0xFF7C766B),
    Color(0xFF5E584F),
    Color(0xFFD9826A),
    Color(0xFFE89E88),
    Color(0x12FFFFFF),
)

// Old School colors as top-level constants.
val BgColor = OldSchoolPalette.background
/**
 * Each alias reads OldSchoolPalette once, when the file's values are initialized, so these stay
 * Old School colors even while another palette is active.
 */
val PanelColor = OldSchoolPalette.panel
val RetroGreen = OldSchoolPalette.green
val RetroYellow = OldSchoolPalette.yellow
val RetroOrange = OldSchoolPalette.orange
val RetroRed = OldSchoolPalette.red
val RetroCyan = OldSchoolPalette.cyan
val MutedColor = OldSchoolPalette.muted
val ShadowColor = OldSchoolPalette.shadow
val InkColor = OldSchoolPalette.ink
