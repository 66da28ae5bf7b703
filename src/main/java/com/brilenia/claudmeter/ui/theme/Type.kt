/*
 * Defines the app's font families and the Material3 Typography built from them. Newsreader, Geist
 * and Geist Mono are fetched at runtime through the shared provider below, each listing only the
 * weights and styles it declares. Press Start 2P comes from a bundled font resource instead, so it
 * needs no provider. Typography uses only that bundled face; the downloadable families are there
 * for composables to reference directly.
 */
package com.brilenia.claudmeter.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.googlefonts.GoogleFont
import androidx.compose.ui.text.googlefonts.Font
import androidx.compose.ui.unit.sp

import com.brilenia.claudmeter.R

/**
 * Points Compose's downloadable-font loader at the Google Play services font provider, named by
 * the authority and package strings; the certificate array resource lets the system verify that
 * provider's signing identity before it serves any font.
 */
val provider = GoogleFont.Provider(
    providerAuthority = "com.google.android.gms.fonts",
    providerPackage = "com.google.android.gms",
    certificates = R.array.com_google_android_gms_fonts_certs,
)

/** Newsreader — serif, loaded from Google Fonts. */
val Newsreader = FontFamily(
    Font(googleFont = GoogleFont("Newsreader"), fontProvider = provider, weight = FontWeight.W400),
    Font(googleFont = GoogleFont("Newsreader"), fontProvider = provider, weight = FontWeight.W500),
    Font(googleFont = GoogleFont("Newsreader"), fontProvider = provider, weight = FontWeight.W400, style = FontStyle.Italic),
    Font(googleFont = GoogleFont("Newsreader"), fontProvider = provider, weight = FontWeight.W300),
)

/** Geist — sans-serif, loaded from Google Fonts. */
val Geist = FontFamily(
    Font(googleFont = GoogleFont("Geist"), fontProvider = provider, weight = FontWeight.W400),
    Font(googleFont = GoogleFont("Geist"), fontProvider = provider, weight = FontWeight.W500),
)

/** Geist Mono — monospace, loaded from Google Fonts. */
val GeistMono = FontFamily(
    Font(googleFont = GoogleFont("Geist Mono"), fontProvider = provider, weight = FontWeight.W400),
    Font(googleFont = GoogleFont("Geist Mono"), fontProvider = provider, weight = FontWeight.W500),
)

/** Press Start 2P — pixel display face, bundled as a font resource. */
val PressStart2P = FontFamily(
    Font(R.font.press_start_2p, weight = FontWeight.Normal),
)

// Only displayLarge and bodyLarge are overridden (both with the pixel face);
// every other slot keeps the Material3 default.
val Typography = Typography(
    displayLarge = TextStyle(
        fontFamily = PressStart2P,
        fontWeight = FontWeight.Normal,
        fontSize = 42.sp,
    ),
    bodyLarge = TextStyle(
        fontFamily = PressStart2P,
        fontWeight = FontWeight.Normal,
        fontSize = 14.sp,
    ),
)
