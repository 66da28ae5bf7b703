/*
 * Reads the stored OAuth credentials, refreshes the access token when it is near expiry, and sends
 * a one-token message request to read the account's rate-limit utilization from response headers.
 * The probe walks the model list in order. The first response that is successful, 429 or 400 is
 * parsed into UsageData, written to a JSON cache file and returned. When no usable response
 * arrives, the cached UsageData is returned marked unavailable with a short status. Refreshed
 * tokens are saved through the credential manager, so later calls start from the new token.
 */
package com.brilenia.claudmeter.data.repository

import android.content.Context
import com.google.gson.Gson
import com.brilenia.claudmeter.data.local.CredentialManager
import com.brilenia.claudmeter.data.remote.AnthropicApiService
import com.brilenia.claudmeter.data.remote.Message
import com.brilenia.claudmeter.data.remote.MessageRequest
import com.brilenia.claudmeter.data.remote.RefreshRequest
import com.brilenia.claudmeter.domain.model.ClaudeCredentials
import com.brilenia.claudmeter.domain.model.ClaudeOauth
import com.brilenia.claudmeter.domain.model.UsageData
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

@Singleton
class UsageRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: AnthropicApiService,
    private val credentialManager: CredentialManager,
    private val gson: Gson
) {
    /**
     * The cache file lives in the app-specific external files directory. saveCache overwrites it,
     * and loadCachedUsage reads it back.
     */
    private val cacheFileName = "cache.json"
    private val authUrl = System.getProperty("claudmeter.authUrl", "https://console.anthropic.com/v1/oauth/token")
    private val clientId = "YOUR_CLIENT_ID"

    /**
     * getUsage tries these in list order and stops at the first model that yields usable headers
     * or ends the loop.
     */
    private val clawdModels = listOf(
        "claude-haiku-4-5-20251001",
        "claude-haiku-4-5",
        "claude-sonnet-4-6",
        "claude-sonnet-4-5",
        "claude-sonnet-4-20250514"
    )

    /**
     * Runs on the IO dispatcher because it does blocking file and network work. Exceptions from a
     * model probe are caught inside the loop, so a failed probe produces a status instead of a
     * thrown exception.
     */
    suspend fun getUsage(): UsageData = withContext(Dispatchers.IO) {
        val creds = credentialManager.loadCredentials()

        // Missing credentials skip the network entirely and return the cache, flagged unavailable
        // with "No Credentials" and the MISSING_CREDS error that the dashboard's status rule reads.
        if (creds?.oauth == null || creds.oauth.accessToken.isBlank()) {
            return@withContext loadCachedUsage().copy(ok = false, lastProbeStatus = "No Credentials", error = "MISSING_CREDS")
        }

        var currentOauth = creds.oauth

        if (isTokenExpired(currentOauth)) {
            // If the refresh fails, the old token is still tried, and a server 401 gets a second
            // refresh attempt inside the loop.
            currentOauth = doRefreshToken(currentOauth) ?: currentOauth
        }

        // Strips whitespace, surrounding quotes and any existing "Bearer " prefix so the header
        // never carries a doubled prefix, e.g. "\"Bearer abc\"" becomes "abc" and then "Bearer
        // abc".
        val cleanToken = currentOauth.accessToken.trim().removeSurrounding("\"").removePrefix("Bearer ")
        val authHeader = "Bearer $cleanToken"
        
        var lastStatus = ""
        // Probe each model with a minimal request until one returns the rate-limit headers
        for (model in clawdModels) {
            try {
                val request = MessageRequest(
                    model = model,
                    maxTokens = 1,
                    messages = listOf(Message(role = "user", content = "."))
                )
                
                val response = api.probeUsage(authHeader, request)
                
                // parseHeaders reads only headers, so these status codes are accepted too. Absent
                // headers parse to 0 percent and empty reset strings.
                if (response.isSuccessful || response.code() == 429 || response.code() == 400) {
                    val usageData = parseHeaders(response, model, currentOauth.expiresAt)
                    saveCache(usageData)
                    return@withContext usageData
                } else {
                    lastStatus = "HTTP ${response.code()}"
                    // A 404 whose error body mentions "model" is taken as that model being
                    // unavailable, and the next model is tried. Any other 404 ends the probe.
                    if (response.code() == 404) {
                        val errorJson = response.errorBody()?.string() ?: ""
                        if (!errorJson.contains("model", ignoreCase = true)) {
                            break
                        }
                        continue
                    }
                    // On 401 the token is refreshed once and the same request is retried with it.
                    // If that retry is not usable, the loop stops rather than trying further
                    // models.
                    if (response.code() == 401) {
                        val refreshed = doRefreshToken(currentOauth)
                        if (refreshed != null) {
                            val retryRes = api.probeUsage("Bearer ${refreshed.accessToken}", request)
                            if (retryRes.isSuccessful || retryRes.code() == 429 || retryRes.code() == 400) {
                                 val usageData = parseHeaders(retryRes, model, refreshed.expiresAt)
                                 saveCache(usageData)
                                 return@withContext usageData
                            }
                        }
                        lastStatus = "HTTP 401"
                        break
                    }
                }
            } catch (e: Exception) {
                // An exception for one model records "Net Error" and moves on to the next model.
                lastStatus = "Net Error"
            }
        }

        // Reached when every model failed or the loop broke. The status holds the last failure
        // recorded, such as "HTTP 404" or "Net Error".
        return@withContext loadCachedUsage().copy(ok = false, lastProbeStatus = lastStatus)
    }

    /**
     * Returns null on a blank refresh token, a non-2xx reply, a missing body or access token, or
     * any exception, and callers then keep the old token.
     */
    private suspend fun doRefreshToken(currentOauth: ClaudeOauth): ClaudeOauth? {
        if (currentOauth.refreshToken.isBlank()) return null
        
        return try {
            val cleanRt = currentOauth.refreshToken.trim().removeSurrounding("\"").removePrefix("Bearer ")
            val request = RefreshRequest(
                grantType = "refresh_token",
                refreshToken = cleanRt,
                clientId = clientId
            )
            val response = api.refreshToken(authUrl, request)
            if (response.isSuccessful) {
                val body = response.body() ?: return null
                if (body.accessToken != null) {
                    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
                        timeZone = TimeZone.getTimeZone("GMT")
                    }
                    // Prefers a relative expiresIn in seconds, e.g. 3600 becomes now plus one hour
                    // as a UTC ISO string. Otherwise it uses an absolute expiresAt, then the
                    // previous value. A final "0" makes isTokenExpired treat the token as expired.
                    val expiresAt = if (body.expiresIn != null) {
                        sdf.format(Date(System.currentTimeMillis() + body.expiresIn * 1000))
                    } else if (body.expiresAt != null) {
                        body.expiresAt
                    } else {
                        currentOauth.expiresAt
                    }
                    val updated = currentOauth.copy(
                        accessToken = body.accessToken,
                        refreshToken = body.refreshToken ?: currentOauth.refreshToken,
                        expiresAt = expiresAt ?: "0"
                    )
                    // Saving before returning means the next getUsage loads the refreshed tokens.
                    credentialManager.saveCredentials(ClaudeCredentials(updated))
                    return updated
                }
            }
            null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Counts "0", blank, unparseable or near-future values as expired. It accepts ISO strings,
     * whose first 19 characters are read as UTC with any zone suffix ignored, or numeric epochs.
     */
    private fun isTokenExpired(oauth: ClaudeOauth): Boolean {
        val expiryStr = oauth.expiresAt.trim()
        if (expiryStr == "0" || expiryStr.isBlank()) return true
        
        return try {
            val expirySeconds = if (expiryStr.contains("-") || expiryStr.contains("T")) {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("GMT")
                }
                // A string shorter than 19 characters throws here, and the catch turns that into
                // expired.
                val cleaned = expiryStr.substring(0, 19)
                sdf.parse(cleaned)?.time?.div(1000) ?: 0L
            } else {
                // Values above 20000000000 are treated as milliseconds
                val epoch = expiryStr.toLong()
                // e.g. 1700000000000 becomes 1700000000 seconds, while 1700000000 stays as is.
                if (epoch > 20000000000L) epoch / 1000 else epoch
            }
            // Both sides are in seconds, so a token with 90 seconds or less left is refreshed
            // before use.
            expirySeconds <= (System.currentTimeMillis() / 1000) + 90
        } catch (e: Exception) { 
            true 
        }
    }

    /**
     * Renders an ISO or epoch expiry as device-local "dd/MM HH:mm". Any parse failure returns the
     * raw text unchanged. Numbers at or below the threshold are seconds and are scaled to
     * milliseconds.
     */
    private fun formatReadableDate(raw: String): String {
        return try {
            val ms = if (raw.contains("-") || raw.contains("T")) {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("GMT")
                }
                val cleaned = raw.substring(0, 19)
                sdf.parse(cleaned)?.time ?: 0L
            } else {
                val epoch = raw.toLong()
                if (epoch > 20000000000L) epoch else epoch * 1000
            }
            SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(Date(ms))
        } catch (e: Exception) { raw }
    }

    /**
     * A missing or unparseable cache yields a default UsageData. A cache that was read
     * successfully is flagged cached.
     */
    private fun loadCachedUsage(): UsageData {
        val file = File(context.getExternalFilesDir(null), cacheFileName)
        return if (file.exists()) {
            try {
                gson.fromJson(file.readText(), UsageData::class.java).copy(cached = true)
            } catch (e: Exception) { UsageData() }
        } else {
            UsageData()
        }
    }

    private fun saveCache(data: UsageData) {
        val file = File(context.getExternalFilesDir(null), cacheFileName)
        file.writeText(gson.toJson(data))
    }

    /**
     * Builds fresh UsageData from the unified 5-hour and 7-day headers. updatedAt is the local
     * time of parsing, and modelProbed records the single model that answered.
     */
    private fun parseHeaders(response: Response<ResponseBody>, model: String, expiresAt: String): UsageData {
        val h = response.headers()
        val s5hRaw = h["anthropic-ratelimit-unified-5h-utilization"]
        val s7dRaw = h["anthropic-ratelimit-unified-7d-utilization"]
        
        val s5hResetRaw = h["anthropic-ratelimit-unified-5h-reset"]
        val s7dResetRaw = h["anthropic-ratelimit-unified-7d-reset"]
        
        val s5h = parsePercent(s5hRaw)
        val s7d = parsePercent(s7dRaw)

        val reset5h = parseReset(s5hResetRaw)
        val reset7d = parseReset(s7dResetRaw)
        
        return UsageData(
            ok = true,
            sessionPercent = s5h,
            weeklyPercent = s7d,
            sessionReset = reset5h,
            weeklyReset = reset7d,
            updatedAt = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date()),
            lastProbeStatus = "OK",
            tokenExpiresAt = formatReadableDate(expiresAt),
            modelProbed = model
        )
    }

    /**
     * e.g. "0.42" gives 42, "42%" gives 42, "0,5" gives 50, "1" gives 100, "150" gives 100, "-5"
     * gives 0 and "abc" gives 0.
     */
    private fun parsePercent(raw: String?): Int {
        if (raw.isNullOrBlank()) return 0
        val cleaned = raw.trim().removeSuffix("%").replace(",", ".")
        val f = cleaned.toDoubleOrNull() ?: 0.0
        // Fractions in (0, 1] are scaled to a percentage and rounded, so "0.29" gives 29
        return if (f > 0 && f <= 1.0) (f * 100).roundToInt() else f.toInt().coerceIn(0, 100)
    }

    /**
     * Normalizes a reset time to epoch milliseconds as a decimal string, or "" when absent or
     * unparseable. Numbers above the threshold are taken as milliseconds and truncated to whole
     * seconds, e.g. 1700000000123 gives "1700000000000". Smaller numbers are seconds, e.g.
     * 1700000000 gives "1700000000000".
     */
    private fun parseReset(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        val cleaned = raw.trim()
        return try {
            val ms: Long? = if (cleaned.contains("-") || cleaned.contains("T")) {
                val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("GMT")
                }
                val core = cleaned.substring(0, 19)
                sdf.parse(core)?.time
            } else {
                val epoch = cleaned.toLong()
                if (epoch > 20000000000L) epoch / 1000 * 1000 else epoch * 1000
            }
            ms?.toString() ?: ""
        } catch (e: Exception) { "" }
    }
}
