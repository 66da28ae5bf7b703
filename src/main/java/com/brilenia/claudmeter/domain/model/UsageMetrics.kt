/*
 * Pairs session and weekly percentages with reset times in seconds, defaulting to zero and IDLE.
 */
package com.brilenia.claudmeter.domain.model

data class UsageMetrics(
    val sessionPct: Int = 0,
    val sessionResetSeconds: Long = 0,
    val weeklyPct: Int = 0,
    val weeklyResetSeconds: Long = 0,
    val status: MascotStatus = MascotStatus.IDLE
)
