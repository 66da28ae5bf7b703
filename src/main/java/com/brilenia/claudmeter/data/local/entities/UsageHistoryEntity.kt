/*
 * Room row for one usage snapshot. An id of 0 lets Room assign the key, and timestamp defaults to
 * creation time in epoch milliseconds.
 */
package com.brilenia.claudmeter.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "hourly_usage_history")
data class UsageHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val timestamp: Long = System.currentTimeMillis(),
    val sessionPercent: Int,
    val weeklyPercent: Int,
    val model: String
)
