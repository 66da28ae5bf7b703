/*
 * Room database with one table, the hourly usage history, at schema version 1, which hands out the
 * DAO for it.
 */
package com.brilenia.claudmeter.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.brilenia.claudmeter.data.local.dao.UsageDao
import com.brilenia.claudmeter.data.local.entities.UsageHistoryEntity

@Database(entities = [UsageHistoryEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun usageDao(): UsageDao
}
