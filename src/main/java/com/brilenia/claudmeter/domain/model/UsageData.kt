/*
 * Holds one usage reading as an immutable value, pairing percentages and reset text with
 * diagnostic fields such as probe status, token expiry and header dump.
 */
package com.brilenia.claudmeter.domain.model

/**
 * A no-argument instance means no successful reading: ok false, zero percentages, IDLE status.
 */
data class UsageData(
    val ok: Boolean = false,
    val sessionPercent: Int = 0,
    val weeklyPercent: Int = 0,
    val sessionReset: String = "",
    val weeklyReset: String = "",
    val updatedAt: String? = null,
    val cached: Boolean = false,
    val error: String = "",
    val status: MascotStatus = MascotStatus.IDLE,
    val lastProbeStatus: String = "PENDING",
    val tokenExpiresAt: String = "UNKNOWN",
    val modelProbed: String = "NONE",
    val rawSession: String = "N/A",
    val rawWeekly: String = "N/A",
    val headerDump: String = ""
)
