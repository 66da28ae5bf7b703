package com.brilenia.claudmeter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.brilenia.claudmeter.ui.theme.AntropicPalette
import com.brilenia.claudmeter.ui.theme.CyberpunkPalette
import com.brilenia.claudmeter.ui.theme.OldSchoolPalette
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import stubs.AndroidKeyStoreStandIn
import stubs.MessagesApiStandIn

/** The dashboard as the app builds it: Hilt's view model, the pairing server, the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    private val client = OkHttpClient()
    private lateinit var api: MessagesApiStandIn
    private lateinit var controller: ActivityController<MainActivity>

    private fun start(sessionAllowance: Int) {
        AndroidKeyStoreStandIn.install()
        api = MessagesApiStandIn(setOf("claude-haiku-4-5"), sessionAllowance = sessionAllowance, weeklyAllowance = 100)
        api.start().pointAppAtIt()
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        advance(200)
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
        advance(100) // the last frame runs, so the next test's Choreographer has none pending
        api.stop()
    }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun root(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { root(group.getChildAt(it)) } }

    private fun nodes(): List<SemanticsNode> =
        root(controller.get().window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

    private fun SemanticsNode.words() = (config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty())

    private fun texts() = nodes().flatMap { it.words() }

    private fun node(word: String) = nodes().first { word in it.words() }

    private fun click(word: String) {
        nodes().first { word in it.words() && it.config.getOrNull(SemanticsActions.OnClick) != null }
            .config[SemanticsActions.OnClick].action!!.invoke()
        advance(100)
    }

    private fun assertShown(vararg words: String) = texts().let { assertTrue("${words.toList()} in $it", it.containsAll(words.toList())) }

    /** Runs the main looper in step with real time until the screen shows [word]. */
    private fun waitFor(word: String) {
        repeat(200) {
            if (word in texts()) return
            Thread.sleep(50)
            advance(50)
        }
        throw AssertionError("never shown: $word in ${texts()}")
    }

    private fun pixel(x: Int, y: Int): Int {
        val view = controller.get().window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(x, y)
    }

    private fun barColor(label: String) = node("$label bar").boundsInWindow.let { pixel(it.left.toInt() + 2, it.center.y.toInt()) }

    private fun backgroundColor() = controller.get().window.decorView.let { pixel(2, it.height - 2) }

    private fun pair(): Int {
        val code = texts().first { it.startsWith("Pair code: ") }.removePrefix("Pair code: ")
        val request = Request.Builder().url("http://127.0.0.1:7700/pair").header("X-Pair-Code", code)
            .post(api.credentialsJson().toRequestBody("application/json".toMediaType())).build()
        return client.newCall(request).execute().use { it.code }
    }

    @Test
    fun pairedDashboardFollowsEachProbeAndTheStatusRule() {
        start(sessionAllowance = 5)
        waitFor("Probe: No Credentials")
        assertShown("Mascot IDLE")
        assertTrue(texts().any { it.startsWith("Pair at http://") && it.endsWith(":7700") })
        assertEquals(200, pair())

        // The upload refreshes at once: two probes (the refresh, then the restarted polling loop).
        waitFor("Session: 40%")
        assertShown("Probe: OK", "Model: claude-haiku-4-5", "Weekly: 2%", "Mascot IDLE")
        assertFalse(texts().any { it.startsWith("Pair code: ") })

        advance(60_000) // one polling interval
        waitFor("Session: 60%")
        assertShown("Mascot HAPPY")

        click("Refresh")
        waitFor("Session: 100%")
        assertShown("Mascot WARNING")

        api.stop()
        click("Refresh")
        waitFor("Probe: Net Error")
        assertShown("Mascot ERROR", "Session: 100%")
    }

    @Test
    fun settingsActionsChangeWhatTheScreenShows() {
        start(sessionAllowance = 2)
        assertEquals(200, pair())
        waitFor("Session: 100%")
        assertEquals(AntropicPalette.red.toArgb(), barColor("Session"))

        click("Settings")
        assertShown("Close", "Speed 1.0x", "Restart server")
        click("Bar colour 3")
        assertEquals(AntropicPalette.red.toArgb(), barColor("Session"))
        click("Hot colour")
        assertEquals(AntropicPalette.cyan.toArgb(), barColor("Session"))
        click("Accent colour 2")
        assertEquals(true, node("Accent colour 2").config.getOrNull(SemanticsProperties.Selected))
        click("2.0x")
        assertShown("Speed 2.0x")

        assertEquals(Color.Black.toArgb(), backgroundColor())
        click("CYBERPUNK")
        assertEquals(CyberpunkPalette.background.toArgb(), backgroundColor())
        click("OLD_SCHOOL")
        assertEquals(OldSchoolPalette.background.toArgb(), backgroundColor())

        advance(4_000) // past the pairing server's stop
        click("Restart server")
        assertTrue(texts().any { it.startsWith("Pair code: ") })
        assertEquals(200, client.newCall(Request.Builder().url("http://127.0.0.1:7700/").build()).execute().use { it.code })

        click("Close")
        assertFalse("Restart server" in texts())
    }

    @Test
    fun seventeenMascotTapsOpenTheSettingsAndEachTapCyclesTheWord() {
        start(sessionAllowance = 5)
        waitFor("Probe: No Credentials")
        val words = listOf("Baking", "Thinking", "Cooking", "Cooked", "Cooling", "Idle")
        repeat(16) {
            click("Mascot IDLE")
            assertShown(words[(it + 1) % words.size])
        }
        assertFalse("Restart server" in texts())
        click("Mascot IDLE")
        assertShown(words[17 % words.size], "Restart server")
    }
}
