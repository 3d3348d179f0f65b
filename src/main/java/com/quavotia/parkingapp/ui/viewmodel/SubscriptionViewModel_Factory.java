/*
 * Builds SubscriptionViewModel instances for Dagger from providers of a Context, an AuthRepository
 * and a SubscriptionRepository. create only stores the providers. Each get call resolves them in
 * that order and passes them to newInstance, which calls the view model constructor directly.
 * newInstance can also be called on its own when the three dependencies are already at hand.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import android.content.Context;

import com.quavotia.parkingapp.data.repository.AuthRepository;
import com.quavotia.parkingapp.data.repository.SubscriptionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubscriptionViewModel_Factory implements Factory<SubscriptionViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  /**
   * The providers are stored unresolved, so nothing is requested from them until get runs.
   */
  public SubscriptionViewModel_Factory(Provider<Context> contextProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
  }

  @Override
  public SubscriptionViewModel get() {
    // Every call asks all three providers again, so provider scoping decides whether successive
    // view models share the Context or the repositories.
    return newInstance(contextProvider.get(), authRepositoryProvider.get(), subscriptionRepositoryProvider.get());
  }

  public static SubscriptionViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider) {
    return new SubscriptionViewModel_Factory(contextProvider, authRepositoryProvider, subscriptionRepositoryProvider);
  }

  public static SubscriptionViewModel newInstance(Context context, AuthRepository authRepository,
      SubscriptionRepository subscriptionRepository) {
    return new SubscriptionViewModel(context, authRepository, subscriptionRepository);
  }
}
