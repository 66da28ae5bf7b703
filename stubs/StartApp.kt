/*
 * Start harness: runs the real ClaudmeterApp and MainActivity under Robolectric, the app's host
 * here. It only does the host's part: installs the keystore stand-in, starts the messages-API
 * stand-in and points the app's settings at it, builds and resumes the activity and keeps the main
 * looper running in step with the wall clock, until stopped or for start.seconds seconds (0 or
 * unset: until stopped). It prints the pairing URL, the pair code and the credentials JSON the
 * stand-in accepts, and writes the screen to target/dashboard.png after start and after each
 * refresh. Run it with `mvn -B test -Dtest=StartApp` (see README); plain test runs skip it.
 */
package stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.brilenia.claudmeter.MainActivity
import com.brilenia.claudmeter.domain.model.UsageData
import com.brilenia.claudmeter.presentation.DashboardViewModel
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h860dp")
class StartApp {
    @Test
    fun run() {
        AndroidKeyStoreStandIn.install()
        val api = MessagesApiStandIn().start().apply { pointAppAtIt() }
        // Frames come only as the clock moves, or the mascots' endless animations would hold idle().
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val viewModel = ViewModelProvider(activity)[DashboardViewModel::class.java]
        val pairCode = viewModel.uiState.value.pairCode
        val credentials = api.credentialsJson()
        val looper = shadowOf(Looper.getMainLooper())
        val png = File(System.getProperty("start.png", "target/dashboard.png")).absoluteFile
        val seconds = System.getProperty("start.seconds", "0").toLong()
        // The sandbox's clocks are the looper's: each pass sleeps 100 ms and moves it as far.
        val end = if (seconds > 0) SystemClock.uptimeMillis() + seconds * 1000 else Long.MAX_VALUE

        println("""
            |[start] Claudmeter is running under Robolectric${if (seconds > 0) " for $seconds s" else " (Ctrl-C stops it)"}.
            |[start] Pairing page: http://127.0.0.1:7700/  (the app shows ${viewModel.uiState.value.serverUrl})
            |[start] Pair code: $pairCode
            |[start] Credentials JSON the API stand-in (${api.baseUrl}) accepts:
            |$credentials
            |[start] Pair with:
            |  curl -H 'X-Pair-Code: $pairCode' -H 'Content-Type: application/json' -d '$credentials' http://127.0.0.1:7700/pair
            |[start] Screen: $png
            """.trimMargin())

        var shown: UsageData? = null
        try {
            while (SystemClock.uptimeMillis() < end) {
                Thread.sleep(100)
                looper.idleFor(Duration.ofMillis(100))
                val state = viewModel.uiState.value
                if (!state.isLoading && state.data !== shown) {
                    shown = state.data
                    writePng(activity.window.decorView, png)
                    println("[start] ${state.data.lastProbeStatus}: session ${state.data.sessionPercent}%, weekly ${state.data.weeklyPercent}%, status ${state.data.status} -> $png")
                }
            }
        } finally {
            // Destroying the activity clears the view model, which stops the pairing server.
            controller.pause().stop().destroy()
            api.stop()
        }
    }

    private fun writePng(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
