/*
 * App-wide bindings: the Gson that the data layer shares, the HTTP client, and the Retrofit
 * service for the messages API, whose base URL the system property claudmeter.apiBaseUrl can set.
 */
package com.brilenia.claudmeter.di

import com.brilenia.claudmeter.data.remote.AnthropicApiService
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder().build()

    @Provides
    @Singleton
    fun provideAnthropicApi(client: OkHttpClient): AnthropicApiService = Retrofit.Builder()
        .baseUrl(System.getProperty("claudmeter.apiBaseUrl", "https://api.anthropic.com/"))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AnthropicApiService::class.java)
}
