/*
 * Builds PinLockViewModel instances for Dagger from two providers, one for StaffRepository and one
 * for AuthRepository. create wraps the providers, and each get call resolves both in that order
 * and passes them to newInstance, which calls the view model constructor directly.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import com.quavotia.parkingapp.data.repository.AuthRepository;
import com.quavotia.parkingapp.data.repository.StaffRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PinLockViewModel_Factory implements Factory<PinLockViewModel> {
  private final Provider<StaffRepository> repositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public PinLockViewModel_Factory(Provider<StaffRepository> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public PinLockViewModel get() {
    // Both providers are asked again on every call, so whether repeated view models share a
    // repository depends on how those providers are scoped.
    return newInstance(repositoryProvider.get(), authRepositoryProvider.get());
  }

  public static PinLockViewModel_Factory create(Provider<StaffRepository> repositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new PinLockViewModel_Factory(repositoryProvider, authRepositoryProvider);
  }

  public static PinLockViewModel newInstance(StaffRepository repository,
      AuthRepository authRepository) {
    return new PinLockViewModel(repository, authRepository);
  }
}
