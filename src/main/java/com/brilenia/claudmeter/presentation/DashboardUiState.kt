/*
 * Holds everything the dashboard shows or edits as one immutable value, so a change means building
 * a new instance, for example with the generated copy().
 */
package com.brilenia.claudmeter.presentation

import androidx.compose.ui.graphics.Color
import com.brilenia.claudmeter.domain.model.UsageData

/**
 * Color literals are ARGB with a leading FF, so both default colors start fully opaque; the server
 * starts marked active while its URL and pair code are still empty.
 */
data class DashboardUiState(
    val data: UsageData = UsageData(),
    val isLoading: Boolean = false,
    val isSettingsOpen: Boolean = false,
    val animationSpeed: Float = 1.0f,
    val serverUrl: String = "",
    val pairCode: String = "",
    val isServerActive: Boolean = true,
    val pollingInterval: Long = 60000L, // 60 Segundos por defecto (OK)
    val selectedTheme: AppTheme = AppTheme.ANTROPIC,
    val currentMascotStatus: String = "Baking",
    val accentColor: Color = Color(0xFFD9826A),
    val progressBarColor: Color = Color(0xFF95A569),
    val isHotColorEnabled: Boolean = true
)
