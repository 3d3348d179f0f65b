/*
 * Supplies ParkingRepositoryImpl with its five collaborators: the parking DAO, preferences, the
 * auth and staff repositories, and the sync scheduler. Each one is kept as a provider, so the
 * dependency graph is only walked when get runs, not when create builds the factory. newInstance
 * takes ready objects and skips the providers, so the repository can also be built by hand, for
 * example in tests.
 */
package com.quavotia.parkingapp.data.repository;

import com.quavotia.parkingapp.data.ParkingDao;
import com.quavotia.parkingapp.data.PreferencesManager;
import com.quavotia.parkingapp.data.sync.SyncScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParkingRepositoryImpl_Factory implements Factory<ParkingRepositoryImpl> {
  private final Provider<ParkingDao> daoProvider;

  private final Provider<PreferencesManager> prefsProvider;

  /**
   * The auth and staff repositories arrive as interfaces, so the parking repository receives
   * whatever implementations the graph binds for them.
   */
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<StaffRepository> staffRepositoryProvider;

  private final Provider<SyncScheduler> syncSchedulerProvider;

  public ParkingRepositoryImpl_Factory(Provider<ParkingDao> daoProvider,
      Provider<PreferencesManager> prefsProvider, Provider<AuthRepository> authRepositoryProvider,
      Provider<StaffRepository> staffRepositoryProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    this.daoProvider = daoProvider;
    this.prefsProvider = prefsProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.staffRepositoryProvider = staffRepositoryProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
  }

  @Override
  public ParkingRepositoryImpl get() {
    // Java evaluates these arguments left to right, so the DAO is resolved first and the scheduler
    // last. A provider that throws stops the later providers from being asked.
    return newInstance(daoProvider.get(), prefsProvider.get(), authRepositoryProvider.get(), staffRepositoryProvider.get(), syncSchedulerProvider.get());
  }

  public static ParkingRepositoryImpl_Factory create(Provider<ParkingDao> daoProvider,
      Provider<PreferencesManager> prefsProvider, Provider<AuthRepository> authRepositoryProvider,
      Provider<StaffRepository> staffRepositoryProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    return new ParkingRepositoryImpl_Factory(daoProvider, prefsProvider, authRepositoryProvider, staffRepositoryProvider, syncSchedulerProvider);
  }

  public static ParkingRepositoryImpl newInstance(ParkingDao dao, PreferencesManager prefs,
      AuthRepository authRepository, StaffRepository staffRepository,
      SyncScheduler syncScheduler) {
    return new ParkingRepositoryImpl(dao, prefs, authRepository, staffRepository, syncScheduler);
  }
}
