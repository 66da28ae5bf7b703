/*
 * Retrofit GET on the relative usage path, parsed straight into UsageMetrics.
 */
package com.brilenia.claudmeter.data.remote

import com.brilenia.claudmeter.domain.model.UsageMetrics
import retrofit2.http.GET

interface ClaudeApi {
    @GET("usage")
    suspend fun getUsage(): UsageMetrics
}
