/*
 * Supplies HttpFileServer instances wired with a CredentialManager and a Gson. get() resolves both
 * providers on each call and hands the values to newInstance, which calls the constructor, so each
 * call returns a separate server object.
 */
package com.brilenia.claudmeter.data.remote;

import com.google.gson.Gson;
import com.brilenia.claudmeter.data.local.CredentialManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HttpFileServer_Factory implements Factory<HttpFileServer> {
  private final Provider<CredentialManager> credentialManagerProvider;

  private final Provider<Gson> gsonProvider;

  public HttpFileServer_Factory(Provider<CredentialManager> credentialManagerProvider,
      Provider<Gson> gsonProvider) {
    this.credentialManagerProvider = credentialManagerProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public HttpFileServer get() {
    // The providers are resolved in constructor-argument order, CredentialManager first and then
    // Gson, because Java evaluates arguments left to right.
    return newInstance(credentialManagerProvider.get(), gsonProvider.get());
  }

  public static HttpFileServer_Factory create(
      Provider<CredentialManager> credentialManagerProvider, Provider<Gson> gsonProvider) {
    return new HttpFileServer_Factory(credentialManagerProvider, gsonProvider);
  }

  public static HttpFileServer newInstance(CredentialManager credentialManager, Gson gson) {
    return new HttpFileServer(credentialManager, gson);
  }
}
