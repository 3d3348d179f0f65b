/*
 * Makes StaffSyncAdapter from the staff DAO, the same DAO type StaffRepositoryImpl uses, and from
 * the auth repository that the other sync adapters also take. create keeps both providers, and
 * each get resolves them and constructs a new adapter through newInstance.
 */
package com.quavotia.parkingapp.data.sync;

import com.quavotia.parkingapp.data.StaffDao;
import com.quavotia.parkingapp.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StaffSyncAdapter_Factory implements Factory<StaffSyncAdapter> {
  private final Provider<StaffDao> daoProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public StaffSyncAdapter_Factory(Provider<StaffDao> daoProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.daoProvider = daoProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public StaffSyncAdapter get() {
    // Both providers are asked again on every call.
    return newInstance(daoProvider.get(), authRepositoryProvider.get());
  }

  public static StaffSyncAdapter_Factory create(Provider<StaffDao> daoProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new StaffSyncAdapter_Factory(daoProvider, authRepositoryProvider);
  }

  public static StaffSyncAdapter newInstance(StaffDao dao, AuthRepository authRepository) {
    return new StaffSyncAdapter(dao, authRepository);
  }
}
