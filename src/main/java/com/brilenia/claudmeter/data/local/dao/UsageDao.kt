/*
 * Room access to the hourly history: a newest-first Flow that emits again when the table changes,
 * plain inserts, and removal of old rows.
 */
package com.brilenia.claudmeter.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.brilenia.claudmeter.data.local.entities.UsageHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UsageDao {
    @Query("SELECT * FROM hourly_usage_history ORDER BY timestamp DESC")
    fun getRecentHistory(): Flow<List<UsageHistoryEntity>>

    @Insert
    suspend fun insertUsage(usage: UsageHistoryEntity)

    /**
     * Threshold uses the same epoch-millisecond scale as timestamp, and rows exactly at it are
     * kept.
     */
    @Query("DELETE FROM hourly_usage_history WHERE timestamp < :threshold")
    suspend fun pruneOldData(threshold: Long)
}
