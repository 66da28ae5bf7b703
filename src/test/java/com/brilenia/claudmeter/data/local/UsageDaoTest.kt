package com.brilenia.claudmeter.data.local

import androidx.room.Room
import com.brilenia.claudmeter.data.local.entities.UsageHistoryEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UsageDaoTest {
    @Test
    fun historyIsNewestFirstAndPruneKeepsTheRowAtTheThreshold() = runBlocking {
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java).build()
        val dao = db.usageDao()
        dao.insertUsage(UsageHistoryEntity(timestamp = 1_000, sessionPercent = 10, weeklyPercent = 20, model = "old"))
        dao.insertUsage(UsageHistoryEntity(timestamp = 2_000, sessionPercent = 30, weeklyPercent = 40, model = "new"))
        assertEquals(listOf("new", "old"), dao.getRecentHistory().first().map { it.model })

        dao.pruneOldData(2_000)
        assertEquals(listOf("new"), dao.getRecentHistory().first().map { it.model })
        db.close()
    }
}
