/*
 * Exposes AppModule's AnthropicApiService binding. get() takes an OkHttpClient from its provider
 * and forwards it to provideAnthropicApi, which delegates to the AppModule singleton and rejects a
 * null result.
 */
package com.brilenia.claudmeter.di;

import com.brilenia.claudmeter.data.remote.AnthropicApiService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideAnthropicApiFactory implements Factory<AnthropicApiService> {
  private final Provider<OkHttpClient> clientProvider;

  public AppModule_ProvideAnthropicApiFactory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public AnthropicApiService get() {
    return provideAnthropicApi(clientProvider.get());
  }

  public static AppModule_ProvideAnthropicApiFactory create(
      Provider<OkHttpClient> clientProvider) {
    return new AppModule_ProvideAnthropicApiFactory(clientProvider);
  }

  public static AnthropicApiService provideAnthropicApi(OkHttpClient client) {
    // checkNotNullFromProvides throws if the module method returns null, so consumers never
    // receive a null service.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideAnthropicApi(client));
  }
}
