/*
 * Retrofit calls that post a message request with a caller-built Authorization header, and post a
 * token refresh to a full URL. Both return the whole Response, so callers check the status.
 */
package com.brilenia.claudmeter.data.remote

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface AnthropicApiService {
    @POST("v1/messages")
    suspend fun probeUsage(
        @Header("Authorization") token: String,
        @Body body: MessageRequest
    ): Response<ResponseBody>
    
    @POST
    suspend fun refreshToken(
        @Url url: String,
        @Body body: RefreshRequest
    ): Response<TokenResponse>
}
