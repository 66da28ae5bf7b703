package com.brilenia.claudmeter.data.remote

import com.brilenia.claudmeter.data.local.CredentialManager
import com.brilenia.claudmeter.data.local.CredentialManager_Factory
import com.brilenia.claudmeter.di.AppModule
import com.brilenia.claudmeter.domain.model.UsageData
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreStandIn
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class HttpFileServerTest {
    private val client = OkHttpClient()
    private lateinit var credentials: CredentialManager
    private lateinit var server: HttpFileServer

    @Before
    fun startServer() {
        AndroidKeyStoreStandIn.install()
        val gson = AppModule.provideGson()
        credentials = CredentialManager_Factory.newInstance(RuntimeEnvironment.getApplication(), gson)
        server = HttpFileServer_Factory.newInstance(credentials, gson)
        server.start()
    }

    @After
    fun stopServer() = server.stop()

    private fun call(request: Request.Builder): Pair<Int, String> {
        repeat(50) {
            try {
                client.newCall(request.build()).execute().use { return it.code to it.body!!.string() }
            } catch (e: IOException) {
                Thread.sleep(100) // the engine is still binding
            }
        }
        throw AssertionError("pairing server did not answer")
    }

    private fun pair(code: String?, json: String): Pair<Int, String> {
        val request = Request.Builder().url("http://127.0.0.1:7700/pair")
            .post(json.toRequestBody("application/json".toMediaType()))
        code?.let { request.header("X-Pair-Code", it) }
        return call(request)
    }

    @Test
    fun pairingStoresOnlyWithTheRightCodeAndAToken() {
        val (pageCode, page) = call(Request.Builder().url("http://127.0.0.1:7700/"))
        assertEquals(200, pageCode)
        assertTrue(page.contains("<html>"))

        val token = """{"claudeAiOauth":{"access_token":"tok-1","refresh_token":"ref-1","expires_at":1900000000000}}"""
        assertEquals(401 to "INVALID_PAIR_CODE", pair("0000", token))
        assertEquals(401 to "INVALID_PAIR_CODE", pair(null, token))
        assertFalse(credentials.hasCredentials())
        assertEquals(400, pair(server.pairCode, """{"oauth":{"refreshToken":"r"}}""").first)
        assertFalse(credentials.hasCredentials())

        var uploaded = false
        server.setOnUploadCallback { uploaded = true }
        assertEquals(200 to "PAIRED_SUCCESSFULLY", pair(server.pairCode, token))
        assertTrue(uploaded)
        val oauth = credentials.loadCredentials()!!.oauth!!
        assertEquals(listOf("tok-1", "ref-1", "1900000000000"), listOf(oauth.accessToken, oauth.refreshToken, oauth.expiresAt))

        // The other two shapes: under "oauth", and the token object itself.
        assertEquals(200, pair(server.pairCode, """{"oauth":{"accessToken":"tok-2"}}""").first)
        assertEquals("tok-2", credentials.loadCredentials()!!.oauth!!.accessToken)
        assertEquals(200, pair(server.pairCode, """{"access_token":"tok-3","refresh_token":"ref-3"}""").first)
        assertEquals(listOf("tok-3", "ref-3"), credentials.loadCredentials()!!.oauth!!.let { listOf(it.accessToken, it.refreshToken) })
    }

    @Test
    fun fiveWrongCodesLockPairingUntilTheServerIsStartedAgain() {
        val token = """{"accessToken":"tok-1"}"""
        repeat(5) { assertEquals(401, pair("0000", token).first) }
        assertEquals(429 to "TOO_MANY_ATTEMPTS", pair(server.pairCode, token))
        assertFalse(credentials.hasCredentials())

        server.start() // what Settings > Restart server calls
        assertEquals(200, pair(server.pairCode, token).first)
    }

    @Test
    fun usageAnswersTheLastUpdate() {
        server.updateUsage(UsageData(ok = true, sessionPercent = 42, weeklyPercent = 7, modelProbed = "m"))
        val (code, body) = call(Request.Builder().url("http://127.0.0.1:7700/usage"))
        assertEquals(200, code)
        val json = JsonParser.parseString(body).asJsonObject
        assertEquals(42, json["sessionPercent"].asInt)
        assertEquals(7, json["weeklyPercent"].asInt)
        assertEquals("m", json["modelProbed"].asString)
    }
}
