/*
 * Wraps content in a Material 3 dark theme built from a ThemePalette and recolors the window's
 * status bar to match. OldSchoolTheme does the work, and the other two composables only choose a
 * palette and delegate to it.
 */
package com.brilenia.claudmeter.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat

@Composable
fun OldSchoolTheme(palette: ThemePalette = OldSchoolPalette, content: @Composable () -> Unit) {
    // Only these ten roles come from the palette; every other role keeps darkColorScheme's
    // default.
    val colorScheme = darkColorScheme(
        primary = palette.green,
        onPrimary = palette.background,
        secondary = palette.yellow,
        onSecondary = palette.background,
        tertiary = palette.cyan,
        onTertiary = palette.background,
        background = palette.background,
        onBackground = palette.ink,
        surface = palette.panel,
        onSurface = palette.ink,
    )

    // For Anthropic theme, use Newsreader for display text, Geist for body, Geist Mono for small labels
    val typography = if (palette == AntropicPalette) {
        // Chosen by equality with AntropicPalette, so only that palette gets custom fonts, and
        // styles not listed here keep Material's defaults.
        Typography(
            displayLarge = TextStyle(
                fontFamily = Newsreader,
                fontWeight = FontWeight.W400,
                fontSize = 96.sp,
            ),
            bodyLarge = TextStyle(
                fontFamily = Geist,
                fontWeight = FontWeight.W400,
                fontSize = 16.sp,
            ),
            labelSmall = TextStyle(
                fontFamily = GeistMono,
                fontWeight = FontWeight.W500,
                fontSize = 10.sp,
            ),
        )
    } else {
        Typography
    }

    // Paint the status bar in the app background color. SideEffect runs after
    // every recomposition, so a theme switch recolors the bar to match.
    val view = LocalView.current
    // Edit mode, used by layout previews, has no Activity window to recolor, so this step is
    // skipped there.
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = palette.background.toArgb()
            // Turning off light status bar appearance makes the system draw light icons over the
            // palette's dark background.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = typography,
        content = content,
    )
}

@Composable
fun CyberpunkTheme(content: @Composable () -> Unit) {
    // Typography stays Material's default here, since only AntropicPalette gets custom fonts.
    OldSchoolTheme(palette = CyberpunkPalette, content = content)
}

@Composable
fun ClaudmeterTheme(content: @Composable () -> Unit) {
    // With no palette argument, OldSchoolTheme falls back to OldSchoolPalette.
    OldSchoolTheme(content = content)
}
