/*
 * Creates AdminViewModel instances from an AuthRepository and a SubscriptionRepository, each
 * resolved through its own provider when get() runs.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import com.quavotia.parkingapp.data.repository.AuthRepository;
import com.quavotia.parkingapp.data.repository.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdminViewModel_Factory implements Factory<AdminViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  public AdminViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
  }

  @Override
  public AdminViewModel get() {
    // Arguments go in constructor order, auth then subscription; both providers are asked again on
    // every call, so whether repositories are shared across view models depends on how they are
    // bound.
    return newInstance(authRepositoryProvider.get(), subscriptionRepositoryProvider.get());
  }

  public static AdminViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider) {
    return new AdminViewModel_Factory(authRepositoryProvider, subscriptionRepositoryProvider);
  }

  /**
   * Static path for callers that already hold both repositories.
   */
  public static AdminViewModel newInstance(AuthRepository authRepository,
      SubscriptionRepository subscriptionRepository) {
    return new AdminViewModel(authRepository, subscriptionRepository);
  }
}
