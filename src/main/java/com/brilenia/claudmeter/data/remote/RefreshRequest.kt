/*
 * JSON body for a token refresh, sent with snake_case keys for the grant type, refresh token and
 * client id.
 */
package com.brilenia.claudmeter.data.remote

import com.google.gson.annotations.SerializedName

data class RefreshRequest(
    @SerializedName("grant_type") val grantType: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("client_id") val clientId: String
)
