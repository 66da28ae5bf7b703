/*
 * Room row of per-day totals keyed by a date string, so each date has one row.
 */
package com.brilenia.claudmeter.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "daily_stats")
data class DailyStatsEntity(
    @PrimaryKey val date: String,
    val totalRequests: Int = 0,
    val maxSessionPercent: Int = 0,
    val avgBurnRate: Float = 0f
)
