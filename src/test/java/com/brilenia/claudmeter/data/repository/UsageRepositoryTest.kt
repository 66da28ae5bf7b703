package com.brilenia.claudmeter.data.repository

import com.brilenia.claudmeter.data.local.CredentialManager
import com.brilenia.claudmeter.data.local.CredentialManager_Factory
import com.brilenia.claudmeter.di.AppModule
import com.brilenia.claudmeter.domain.model.ClaudeCredentials
import com.brilenia.claudmeter.domain.model.ClaudeOauth
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreStandIn
import stubs.MessagesApiStandIn

@RunWith(RobolectricTestRunner::class)
class UsageRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var api: MessagesApiStandIn
    private lateinit var credentials: CredentialManager

    /** Wires the repository as Dagger does, through the checked-in factories and AppModule. */
    private fun repository(standIn: MessagesApiStandIn): UsageRepository {
        AndroidKeyStoreStandIn.install()
        api = standIn.start().apply { pointAppAtIt() }
        val gson = AppModule.provideGson()
        credentials = CredentialManager_Factory.newInstance(app, gson)
        return UsageRepository_Factory.newInstance(app,
            AppModule.provideAnthropicApi(AppModule.provideOkHttpClient()), credentials, gson)
    }

    private fun pair(expiresAt: String = api.initial.expiresAtMs.toString()) = credentials.saveCredentials(
        ClaudeCredentials(ClaudeOauth(api.initial.accessToken, api.initial.refreshToken, expiresAt)))

    @After
    fun stopApi() = api.stop()

    @Test
    fun probeReadsHeadersAndFallsBackToTheCache() = runBlocking {
        val repository = repository(MessagesApiStandIn(servedModels = setOf("claude-haiku-4-5"), sessionAllowance = 4, weeklyAllowance = 10))
        pair()
        val before = System.currentTimeMillis() / 1000
        val usage = repository.getUsage()
        assertTrue(usage.ok)
        assertEquals("OK", usage.lastProbeStatus)
        assertEquals("claude-haiku-4-5", usage.modelProbed)
        assertEquals(25 to 10, usage.sessionPercent to usage.weeklyPercent)
        assertTrue(usage.sessionReset.toLong() / 1000 in before + 5 * 3600..before + 5 * 3600 + 60)
        assertTrue(usage.weeklyReset.toLong() / 1000 in before + 7 * 86400..before + 7 * 86400 + 60)
        assertTrue(File(app.getExternalFilesDir(null), "cache.json").exists())

        api.stop()
        val offline = repository.getUsage()
        assertEquals(listOf(false, true), listOf(offline.ok, offline.cached))
        assertEquals("Net Error", offline.lastProbeStatus)
        assertEquals(25, offline.sessionPercent)

        credentials.clear()
        val unpaired = repository.getUsage()
        assertEquals(listOf(false, true), listOf(unpaired.ok, unpaired.cached))
        assertEquals("No Credentials", unpaired.lastProbeStatus)
        assertEquals("MISSING_CREDS", unpaired.error)
    }

    @Test
    fun expiredTokenIsRefreshedBeforeTheProbeAndSaved() = runBlocking {
        val repository = repository(MessagesApiStandIn())
        pair(expiresAt = (System.currentTimeMillis() - 1000).toString())
        assertEquals("OK", repository.getUsage().lastProbeStatus)
        val saved = credentials.loadCredentials()!!.oauth!!
        assertNotEquals(api.initial.accessToken, saved.accessToken)
        assertNotEquals(api.initial.refreshToken, saved.refreshToken)
        assertFalse(saved.expiresAt.isBlank())
    }

    @Test
    fun rejectedTokenIsRefreshedOnceAndRetried() = runBlocking {
        // The stand-in lets its tokens lapse after a second, while the stored file claims a later expiry.
        val repository = repository(MessagesApiStandIn(servedModels = setOf("claude-haiku-4-5-20251001"), tokenLifetimeSeconds = 1))
        pair(expiresAt = "4102444800000")
        Thread.sleep(1200)
        val usage = repository.getUsage()
        assertEquals("OK", usage.lastProbeStatus)
        assertEquals("claude-haiku-4-5-20251001", usage.modelProbed)
        assertNotEquals(api.initial.accessToken, credentials.loadCredentials()!!.oauth!!.accessToken)
    }

    @Test
    fun failedProbesKeepTheLastFailureAndAnOverAllowanceAnswerStillCounts() = runBlocking {
        val repository = repository(MessagesApiStandIn(servedModels = setOf("claude-haiku-4-5"), sessionAllowance = 1))
        pair()
        assertEquals(100, repository.getUsage().sessionPercent)
        val limited = repository.getUsage() // 429: its headers are read all the same
        assertEquals(listOf(true, 100), listOf(limited.ok, limited.sessionPercent))

        // A token and refresh token the stand-in never issued: one refresh is tried, then the probe stops.
        credentials.saveCredentials(ClaudeCredentials(ClaudeOauth("unknown", "unknown-refresh", "4102444800000")))
        val rejected = repository.getUsage()
        assertEquals(listOf(false, "HTTP 401"), listOf(rejected.ok, rejected.lastProbeStatus))
        assertEquals(100, rejected.sessionPercent)
    }

    @Test
    fun noServedModelEndsWithTheLast404() = runBlocking {
        val repository = repository(MessagesApiStandIn(servedModels = setOf("another-model")))
        pair()
        val usage = repository.getUsage()
        assertEquals(listOf(false, "HTTP 404", "NONE"), listOf(usage.ok, usage.lastProbeStatus, usage.modelProbed))
    }
}
