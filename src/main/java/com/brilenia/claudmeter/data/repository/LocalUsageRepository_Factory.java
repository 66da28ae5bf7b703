/*
 * Creates LocalUsageRepository objects from a Context and a Gson. create() wraps the two
 * providers, and get() pulls one value from each and passes them to newInstance, so each get()
 * builds a separate repository.
 */
package com.brilenia.claudmeter.data.repository;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalUsageRepository_Factory implements Factory<LocalUsageRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  public LocalUsageRepository_Factory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public LocalUsageRepository get() {
    return newInstance(contextProvider.get(), gsonProvider.get());
  }

  /**
   * Returns a new factory on every call, since nothing is cached here.
   */
  public static LocalUsageRepository_Factory create(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider) {
    return new LocalUsageRepository_Factory(contextProvider, gsonProvider);
  }

  public static LocalUsageRepository newInstance(Context context, Gson gson) {
    return new LocalUsageRepository(context, gson);
  }
}
