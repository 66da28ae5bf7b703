/*
 * Assembles a UsageRepository from four dependencies: a Context, the AnthropicApiService, a
 * CredentialManager and a Gson. The factory keeps one Provider per dependency, and get() asks each
 * provider once, in constructor order. It passes the results to newInstance, which calls the
 * UsageRepository constructor, so every get() produces a new repository while any sharing of the
 * dependencies is decided by the providers.
 */
package com.brilenia.claudmeter.data.repository;

import android.content.Context;

import com.google.gson.Gson;
import com.brilenia.claudmeter.data.local.CredentialManager;
import com.brilenia.claudmeter.data.remote.AnthropicApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UsageRepository_Factory implements Factory<UsageRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<AnthropicApiService> apiProvider;

  private final Provider<CredentialManager> credentialManagerProvider;

  private final Provider<Gson> gsonProvider;

  public UsageRepository_Factory(Provider<Context> contextProvider,
      Provider<AnthropicApiService> apiProvider,
      Provider<CredentialManager> credentialManagerProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.credentialManagerProvider = credentialManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public UsageRepository get() {
    // The argument order must match newInstance's parameters; because all four types differ, a
    // swapped argument fails to compile.
    return newInstance(contextProvider.get(), apiProvider.get(), credentialManagerProvider.get(), gsonProvider.get());
  }

  public static UsageRepository_Factory create(Provider<Context> contextProvider,
      Provider<AnthropicApiService> apiProvider,
      Provider<CredentialManager> credentialManagerProvider, Provider<Gson> gsonProvider) {
    return new UsageRepository_Factory(contextProvider, apiProvider, credentialManagerProvider, gsonProvider);
  }

  public static UsageRepository newInstance(Context context, AnthropicApiService api,
      CredentialManager credentialManager, Gson gson) {
    return new UsageRepository(context, api, credentialManager, gson);
  }
}
