/*
 * The stored credentials: the OAuth token object of a credentials file. Gson reads its keys in
 * camelCase or snake_case, takes a numeric expiresAt as its text, and leaves a missing key as "".
 */
package com.brilenia.claudmeter.domain.model

import com.google.gson.annotations.SerializedName

data class ClaudeCredentials(
    val oauth: ClaudeOauth? = null
)

data class ClaudeOauth(
    @SerializedName(value = "accessToken", alternate = ["access_token"]) val accessToken: String = "",
    @SerializedName(value = "refreshToken", alternate = ["refresh_token"]) val refreshToken: String = "",
    @SerializedName(value = "expiresAt", alternate = ["expires_at"]) val expiresAt: String = ""
)
