/*
 * Builds DashboardViewModel from a UsageRepository and an HttpFileServer. get() resolves both
 * providers and passes the results to newInstance, which calls the constructor, so each call
 * yields a separate view model. Whether the repository and the file server are shared between
 * those view models depends on how their providers are bound.
 */
package com.brilenia.claudmeter.presentation;

import com.brilenia.claudmeter.data.remote.HttpFileServer;
import com.brilenia.claudmeter.data.repository.UsageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<UsageRepository> repositoryProvider;

  private final Provider<HttpFileServer> fileServerProvider;

  public DashboardViewModel_Factory(Provider<UsageRepository> repositoryProvider,
      Provider<HttpFileServer> fileServerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.fileServerProvider = fileServerProvider;
  }

  @Override
  public DashboardViewModel get() {
    return newInstance(repositoryProvider.get(), fileServerProvider.get());
  }

  public static DashboardViewModel_Factory create(
      Provider<UsageRepository> repositoryProvider,
      Provider<HttpFileServer> fileServerProvider) {
    return new DashboardViewModel_Factory(repositoryProvider, fileServerProvider);
  }

  /**
   * Lets callers construct the view model directly when both dependencies are already in hand.
   */
  public static DashboardViewModel newInstance(UsageRepository repository,
      HttpFileServer fileServer) {
    return new DashboardViewModel(repository, fileServer);
  }
}
