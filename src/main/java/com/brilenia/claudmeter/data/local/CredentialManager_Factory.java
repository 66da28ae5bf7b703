/*
 * Builds a CredentialManager from a Context and a Gson, taking each from its Provider only when
 * get() is called, so every get() returns a new instance.
 */
package com.brilenia.claudmeter.data.local;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CredentialManager_Factory implements Factory<CredentialManager> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  public CredentialManager_Factory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public CredentialManager get() {
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  public static CredentialManager_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new CredentialManager_Factory(contextProvider, gsonProvider);
  }

  /**
   * Static entry point that skips the providers, for callers that already hold a Context and a
   * Gson and want the same construction path as get().
   */
  public static CredentialManager newInstance(Context context, Gson gson) {
    return new CredentialManager(context, gson);
  }
}
