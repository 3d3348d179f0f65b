/*
 * Constructs StaffRepositoryImpl from the staff DAO, preferences, the auth repository and the sync
 * scheduler. create stores the four inputs as providers, and each get resolves them and passes the
 * values straight to newInstance, which hands them to the constructor in the same order. If the
 * constructor signature changes, newInstance's parameter list and the argument order in get must
 * change to match it.
 */
package com.quavotia.parkingapp.data.repository;

import com.quavotia.parkingapp.data.PreferencesManager;
import com.quavotia.parkingapp.data.StaffDao;
import com.quavotia.parkingapp.data.sync.SyncScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StaffRepositoryImpl_Factory implements Factory<StaffRepositoryImpl> {
  private final Provider<StaffDao> daoProvider;

  private final Provider<PreferencesManager> prefsProvider;

  /**
   * The staff repository reaches the auth repository through its interface, the same dependency
   * that ParkingRepositoryImpl takes.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SyncScheduler> syncSchedulerProvider;

  public StaffRepositoryImpl_Factory(Provider<StaffDao> daoProvider,
      Provider<PreferencesManager> prefsProvider, Provider<AuthRepository> authRepositoryProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    this.daoProvider = daoProvider;
    this.prefsProvider = prefsProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
  }

  @Override
  public StaffRepositoryImpl get() {
    return newInstance(daoProvider.get(), prefsProvider.get(), authRepositoryProvider.get(), syncSchedulerProvider.get());
  }

  public static StaffRepositoryImpl_Factory create(Provider<StaffDao> daoProvider,
      Provider<PreferencesManager> prefsProvider, Provider<AuthRepository> authRepositoryProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    return new StaffRepositoryImpl_Factory(daoProvider, prefsProvider, authRepositoryProvider, syncSchedulerProvider);
  }

  public static StaffRepositoryImpl newInstance(StaffDao dao, PreferencesManager prefs,
      AuthRepository authRepository, SyncScheduler syncScheduler) {
    return new StaffRepositoryImpl(dao, prefs, authRepository, syncScheduler);
  }
}
