package com.brilenia.claudmeter.presentation

// --- CONFIGURACIÓN TEMAS ---
enum class AppTheme { OLD_SCHOOL, CYBERPUNK, ANTROPIC }
