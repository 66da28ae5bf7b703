/*
 * Stand-in for the messages API (POST /v1/messages) and its OAuth token endpoint (POST
 * /v1/oauth/token), servers that can't be had here. It listens on 127.0.0.1, issues its own
 * access/refresh token pairs, counts each account's requests in a 5-hour and a 7-day window
 * against set allowances and answers with the unified rate-limit headers that the app reads.
 * Settings (system properties, read when it is built): standin.api.port (0 = a free port),
 * standin.api.models (the served models, comma-separated), standin.api.tokenLifetimeSeconds,
 * standin.api.sessionAllowance and standin.api.weeklyAllowance. Not part of the app.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class MessagesApiStandIn(
    private val servedModels: Set<String> = setting("models", "claude-haiku-4-5").split(",").map { it.trim() }.toSet(),
    private val tokenLifetimeSeconds: Long = setting("tokenLifetimeSeconds", "3600").toLong(),
    private val sessionAllowance: Int = setting("sessionAllowance", "20").toInt(),
    private val weeklyAllowance: Int = setting("weeklyAllowance", "200").toInt(),
    port: Int = setting("port", "0").toInt()
) {
    class Issued(val accessToken: String, val refreshToken: String, val expiresAtMs: Long)

    private class Window(val lengthMs: Long) {
        var endMs = 0L
        var count = 0

        fun count(nowMs: Long) {
            if (nowMs >= endMs) {
                endMs = nowMs + lengthMs
                count = 0
            }
            count++
        }
    }

    private class Account {
        val session = Window(5 * HOUR_MS)
        val week = Window(7 * 24 * HOUR_MS)
    }

    private class Grant(val account: Account, val expiresAtMs: Long)

    private val gson = Gson()
    private val random = SecureRandom()
    private val accessTokens = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Pair<Account, String>>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The pair issued at start, for a new account. */
    val initial: Issued = issue(Account())
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"
    val tokenUrl get() = "${baseUrl}v1/oauth/token"

    init {
        server.createContext("/v1/messages") { exchange -> handle(exchange, ::messages) }
        server.createContext("/v1/oauth/token") { exchange -> handle(exchange, ::token) }
    }

    fun start(): MessagesApiStandIn = apply { server.start() }

    fun stop() = server.stop(0)

    /** Points the app's settings (AppModule's base URL, UsageRepository's token URL) at this server. */
    fun pointAppAtIt() {
        System.setProperty("claudmeter.apiBaseUrl", baseUrl)
        System.setProperty("claudmeter.authUrl", tokenUrl)
    }

    /** A credentials file for the initial pair, as a user uploads it to the pairing page. */
    fun credentialsJson(): String = gson.toJson(
        mapOf("claudeAiOauth" to mapOf(
            "accessToken" to initial.accessToken,
            "refreshToken" to initial.refreshToken,
            "expiresAt" to initial.expiresAtMs
        ))
    )

    private fun issue(account: Account): Issued {
        val issued = Issued(newToken("sk-standin-at-"), newToken("sk-standin-rt-"),
            System.currentTimeMillis() + tokenLifetimeSeconds * 1000)
        accessTokens[issued.accessToken] = Grant(account, issued.expiresAtMs)
        refreshTokens[issued.refreshToken] = account to issued.accessToken
        return issued
    }

    private fun newToken(prefix: String) =
        prefix + ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun handle(exchange: HttpExchange, route: (HttpExchange, JsonObject) -> Int) {
        exchange.use {
            val status = if (it.requestMethod != "POST") {
                reply(it, 405, error("invalid_request_error", "POST only"))
            } else {
                val body = runCatching { gson.fromJson(it.requestBody.reader().readText(), JsonObject::class.java) }.getOrNull()
                if (body == null) reply(it, 400, error("invalid_request_error", "body is not a JSON object"))
                else route(it, body)
            }
            println("[api stand-in] ${it.requestMethod} ${it.requestURI.path} -> $status")
        }
    }

    private fun messages(exchange: HttpExchange, body: JsonObject): Int {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val grant = token?.let { accessTokens[it] }
        val now = System.currentTimeMillis()
        if (grant == null || now >= grant.expiresAtMs) {
            return reply(exchange, 401, error("authentication_error", "invalid or expired bearer token"))
        }
        // Only the bearer token and the model are checked, and max_tokens, messages and the
        // anthropic-version header go unread, whereas the real messages API answers 400 when any
        // of them is missing.
        val model = body.get("model")?.takeIf { it.isJsonPrimitive }?.asString
        if (model == null || model !in servedModels) {
            return reply(exchange, 404, error("not_found_error", "model: $model"))
        }
        val account = grant.account
        val status = synchronized(account) {
            account.session.count(now)
            account.week.count(now)
            header(exchange, "5h", account.session, sessionAllowance)
            header(exchange, "7d", account.week, weeklyAllowance)
            if (account.session.count > sessionAllowance || account.week.count > weeklyAllowance) 429 else 200
        }
        // A success carries only type, role, model and a fixed one-character text block, unlike
        // the real API, whose replies also hold an id, a stop_reason and usage.
        return if (status == 429) reply(exchange, 429, error("rate_limit_error", "allowance used up"))
        else reply(exchange, 200, mapOf("type" to "message", "role" to "assistant", "model" to model,
            "content" to listOf(mapOf("type" to "text", "text" to "."))))
    }

    private fun header(exchange: HttpExchange, name: String, window: Window, allowance: Int) {
        val utilization = minOf(1.0, window.count.toDouble() / allowance)
        exchange.responseHeaders.add("anthropic-ratelimit-unified-$name-utilization", String.format(Locale.US, "%.4f", utilization))
        exchange.responseHeaders.add("anthropic-ratelimit-unified-$name-reset", (window.endMs / 1000).toString())
    }

    private fun token(exchange: HttpExchange, body: JsonObject): Int {
        if (body.get("grant_type")?.asString != "refresh_token") {
            return reply(exchange, 400, mapOf("error" to "unsupported_grant_type"))
        }
        val refreshToken = body.get("refresh_token")?.asString
            ?: return reply(exchange, 400, mapOf("error" to "invalid_request"))
        // An unknown or already used refresh token gets 401 with invalid_grant here, while the
        // OAuth 2.0 standard answers invalid_grant with 400.
        val (account, oldAccess) = refreshTokens.remove(refreshToken)
            ?: return reply(exchange, 401, mapOf("error" to "invalid_grant"))
        accessTokens.remove(oldAccess)
        val issued = issue(account)
        return reply(exchange, 200, mapOf("access_token" to issued.accessToken, "refresh_token" to issued.refreshToken,
            "expires_in" to tokenLifetimeSeconds, "token_type" to "Bearer"))
    }

    private fun error(type: String, message: String) =
        mapOf("type" to "error", "error" to mapOf("type" to type, "message" to message))

    private fun reply(exchange: HttpExchange, status: Int, body: Any): Int {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        return status
    }

    companion object {
        private const val HOUR_MS = 3_600_000L
        private fun setting(name: String, default: String): String = System.getProperty("standin.api.$name", default)
    }
}
