/*
 * Creates AuthViewModel instances from an AuthRepository and a StaffRepository, looked up through
 * their providers when get() runs rather than when the factory is built.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import com.quavotia.parkingapp.data.repository.AuthRepository;
import com.quavotia.parkingapp.data.repository.StaffRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<StaffRepository> staffRepositoryProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<StaffRepository> staffRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.staffRepositoryProvider = staffRepositoryProvider;
  }

  @Override
  public AuthViewModel get() {
    // Providers are called in constructor-parameter order on every call, so each get() yields a
    // new view model even if the repositories behind it are shared.
    return newInstance(authRepositoryProvider.get(), staffRepositoryProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authRepositoryProvider,
      Provider<StaffRepository> staffRepositoryProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider, staffRepositoryProvider);
  }

  /**
   * Used by get() and by callers that already hold both repositories.
   */
  public static AuthViewModel newInstance(AuthRepository authRepository,
      StaffRepository staffRepository) {
    return new AuthViewModel(authRepository, staffRepository);
  }
}
