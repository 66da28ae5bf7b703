/*
 * Token refresh reply parsed by Gson. Every field is nullable because any key may be absent.
 * Expiry can arrive either as a numeric expires_in or as an expires_at string.
 */
package com.brilenia.claudmeter.data.remote

import com.google.gson.annotations.SerializedName

data class TokenResponse(
    // 'alternate' accepts both snake_case and camelCase field names
    @SerializedName(value = "access_token", alternate = ["accessToken"]) val accessToken: String?,
    @SerializedName(value = "refresh_token", alternate = ["refreshToken"]) val refreshToken: String?,
    @SerializedName(value = "expires_in", alternate = ["expiresIn"]) val expiresIn: Long?,
    @SerializedName(value = "expires_at", alternate = ["expiresAt"]) val expiresAt: String?
)
