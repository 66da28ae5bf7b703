/*
 * Runs an embedded Ktor CIO server that lets a browser hand a credentials JSON file to the app and
 * read the latest usage figures. GET / serves a page whose script reads the chosen file as text
 * and posts it to /pair, sending the typed code in the X-Pair-Code header. /pair checks that code
 * against pairCode, counts wrong codes, extracts the OAuth block, saves it through
 * CredentialManager, fires the upload callback and stops the server a few seconds later. GET
 * /usage returns whatever updateUsage last stored, and getServerUrl builds the address to show the
 * user.
 */
package com.brilenia.claudmeter.data.remote

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brilenia.claudmeter.data.local.CredentialManager
import com.brilenia.claudmeter.domain.model.ClaudeCredentials
import com.brilenia.claudmeter.domain.model.ClaudeOauth
import com.brilenia.claudmeter.domain.model.UsageData
import io.ktor.http.BadContentTypeFormatException
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.gson.gson
import io.ktor.server.application.call
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.request.contentCharset
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readText
import java.net.NetworkInterface
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.random.asKotlinRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * As a singleton there is one instance per injection graph, so one pairCode and one failure
 * counter serve every start and stop of the server.
 */
@Singleton
class HttpFileServer @Inject constructor(
    private val credentialManager: CredentialManager,
    private val gson: Gson
) {
    /**
     * Null while nothing is running; start sets it and stop clears it, so at most one engine
     * exists at a time.
     */
    private var server: ApplicationEngine? = null
    private val port = 7700
    private val maxPairAttempts = 5
    private val failedPairAttempts = AtomicInteger()
    /**
     * Drawn once per instance and kept across restarts, so the code shown in the app stays valid
     * until the instance itself is recreated.
     */
    val pairCode: String = String.format(Locale.getDefault(), "%04d", SecureRandom().asKotlinRandom().nextInt(1000, 9999))

    /**
     * Volatile so that a value written by updateUsage on one thread is seen by the /usage handler
     * running on the server's threads.
     */
    @Volatile
    private var currentUsage: UsageData = UsageData()
    /**
     * Invoked from the /pair handler after the credentials are saved and before the success reply
     * is sent.
     */
    private var onUploadCallback: (() -> Unit)? = null

    fun updateUsage(data: UsageData) {
        currentUsage = data
    }

    fun setOnUploadCallback(callback: () -> Unit) {
        onUploadCallback = callback
    }

    fun start() {
        // Starting (or restarting from the settings) lifts a lockout of the pairing route.
        failedPairAttempts.set(0)
        // When an engine already exists the method ends here, after the counter reset, so the
        // routes and port binding are not built twice.
        if (server != null) return
        
        // This only configures the engine and its routes; nothing listens on the port until the
        // start call at the end of this method.
        server = embeddedServer(CIO, port = port) {
            install(ContentNegotiation) {
                gson {
                    // Pretty printing applies to every body sent through respond, which here is
                    // the /usage JSON.
                    setPrettyPrinting()
                }
            }
            
            routing {
                get("/") {
                    // The page's script treats the upload as successful only when the reply text
                    // equals PAIRED_SUCCESSFULLY exactly, so this literal and the one sent by
                    // /pair must stay identical.
                    val html = """
                        <html>
                        <head><meta name="viewport" content="width=device-width, initial-scale=1"></head>
                        <body style="background:#000;color:#D9826A;font-family:sans-serif;text-align:center;padding:20px;">
                            <h1 style="letter-spacing:-1px;">CLAWD METER SETUP</h1>
                            <p style="color:#EFE9DC">Pairing Code (shown in the app):</p>
                            <input type="text" id="codeInput" inputmode="numeric" maxlength="4" autocomplete="off" style="font-size:2.5em;display:block;margin:10px auto;width:4em;text-align:center;font-weight:bold;">
                            
                            
                            <div style="background:#1C1B18;padding:30px;border-radius:20px;display:inline-block;border:1px solid #2A2723;margin-top:20px;max-width:90%;">
                                <p style="color:#C7C0B0;margin-bottom:20px;">Upload your <b>.credentials.json</b> file:</p>
                                <input type="file" id="fileInput" accept=".json" style="color:#7C766B;margin-bottom:20px;display:block;width:100%;">
                                <button onclick="upload()" id="btn" style="background:#D9826A;color:#000;border:none;padding:12px 24px;border-radius:10px;font-weight:bold;cursor:pointer;width:100%;">UPLOAD & PAIR</button>
                            </div>

                            <script>
                                function upload() {
                                    const code = document.getElementById('codeInput').value.trim();
                                    if (!code) return alert('Please enter the pairing code shown in the app.');
                                    const file = document.getElementById('fileInput').files[0];
                                    if (!file) return alert('Please select a file first.');
                                    const btn = document.getElementById('btn');
                                    btn.disabled = true;
                                    btn.innerText = 'UPLOADING...';
                                    
                                    const reader = new FileReader();
                                    reader.onload = function(e) {
                                        fetch('/pair', {
                                            method: 'POST',
                                            headers: {
                                                'X-Pair-Code': code,
                                                'Content-Type': 'application/json'
                                            },
                                            body: e.target.result
                                        })
                                        .then(r => r.text())
                                        .then(t => {
                                            alert(t);
                                            if(t === 'PAIRED_SUCCESSFULLY') {
                                                btn.style.background = '#95A569';
                                                btn.innerText = 'SUCCESS!';
                                            } else {
                                                btn.disabled = false;
                                                btn.innerText = 'RETRY UPLOAD';
                                            }
                                        })
                                        .catch(err => {
                                            alert('Error: ' + err);
                                            btn.disabled = false;
                                        });
                                    };
                                    reader.readAsText(file);
                                }
                            </script>
                        </body>
                        </html>
                    """.trimIndent()
                    call.respondText(html, ContentType.Text.Html)
                }

                post("/pair") {
                    val headerCode = call.request.headers["X-Pair-Code"]
                    // Each wrong code is counted; after maxPairAttempts of them every code is refused.
                    val failures = if (headerCode == pairCode) failedPairAttempts.get() else failedPairAttempts.getAndIncrement()
                    // This lockout check runs before the code comparison, so once it trips, only a
                    // new call to start lets any code through.
                    if (failures >= maxPairAttempts) {
                        call.respondText("TOO_MANY_ATTEMPTS", status = HttpStatusCode.TooManyRequests)
                        return@post
                    }
                    if (headerCode != pairCode) {
                        call.respondText("INVALID_PAIR_CODE", status = HttpStatusCode.Unauthorized)
                        return@post
                    }

                    try {
                        // The charset comes from the Content-Type header and defaults to UTF-8
                        // when none is given; a malformed header is rethrown as
                        // BadRequestException, which the catch below turns into a 500 JSON_ERROR
                        // reply.
                        val charset = try {
                            call.request.contentCharset() ?: Charsets.UTF_8
                        } catch (e: BadContentTypeFormatException) {
                            throw BadRequestException(
                                "Illegal Content-Type format: ${call.request.headers[HttpHeaders.ContentType]}",
                                e
                            )
                        }
                        // The whole body is read as raw text rather than through
                        // ContentNegotiation, so its structure can be inspected before choosing
                        // what to deserialize.
                        val text = call.receive<ByteReadChannel>().readRemaining().readText(charset)
                        
                        val jsonObj = gson.fromJson(text, JsonObject::class.java)
                        // Keys are tried in order: a claudeAiOauth object wins over an oauth
                        // object, and only when neither exists is the top-level object itself
                        // parsed as the OAuth data.
                        val oauth = when {
                            jsonObj.has("claudeAiOauth") -> gson.fromJson(jsonObj.get("claudeAiOauth"), ClaudeOauth::class.java)
                            jsonObj.has("oauth") -> gson.fromJson(jsonObj.get("oauth"), ClaudeOauth::class.java)
                            jsonObj.has("accessToken") || jsonObj.has("access_token") -> gson.fromJson(jsonObj, ClaudeOauth::class.java)
                            else -> null
                        }
                        
                        // Covers both a file with none of the recognised keys and one whose token
                        // field is blank.
                        if (oauth == null || oauth.accessToken.isBlank()) {
                            call.respondText("ERROR: No access token found in JSON. Check file structure.", status = HttpStatusCode.BadRequest)
                            return@post
                        }

                        credentialManager.saveCredentials(ClaudeCredentials(oauth))
                        
                        // The callback runs before the reply, so the app side can react while the
                        // browser is still waiting for the response.
                        onUploadCallback?.invoke()
                        call.respondText("PAIRED_SUCCESSFULLY", status = HttpStatusCode.OK)
                        
                        // The delay gives the success reply time to reach the browser before the
                        // engine shuts down; the coroutine runs in its own scope, outside the
                        // request.
                        CoroutineScope(Dispatchers.IO).launch {
                            delay(3000)
                            stop()
                        }
                    } catch (e: Exception) {
                        // Any failure in parsing or saving ends here, and the exception's message
                        // is sent back to the page, which shows it in an alert.
                        call.respondText("JSON_ERROR: ${e.localizedMessage}", status = HttpStatusCode.InternalServerError)
                    }
                }

                get("/usage") {
                    call.respond(currentUsage)
                }
            }
        }
        server?.start(wait = false)
    }

    fun stop() {
        // Ktor's stop takes a grace period of 500 ms and a hard timeout of 1000 ms.
        server?.stop(500, 1000)
        // Clearing the field lets a later start build a fresh engine instead of returning early.
        server = null
    }

    fun getServerUrl(): String {
        // The host part comes from getIpAddress, so the URL points at loopback when no other IPv4
        // address is found.
        return "http://${getIpAddress()}:$port"
    }

    private fun getIpAddress(): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val networkInterface = interfaces.nextElement()
                val addresses = networkInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    // A four-byte address is IPv4; the first non-loopback one in enumeration order
                    // is used, even when several interfaces qualify.
                    if (!address.isLoopbackAddress && address.address.size == 4) {
                        return address.hostAddress ?: "127.0.0.1"
                    }
                }
            }
        } catch (e: Exception) {
        }
        // Reached when no interface has a suitable address or when enumerating them throws.
        return "127.0.0.1"
    }
}
