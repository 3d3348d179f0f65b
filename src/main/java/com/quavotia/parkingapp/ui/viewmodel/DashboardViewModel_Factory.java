/*
 * Creates DashboardViewModel instances from a ParkingRepository and a SyncScheduler, both resolved
 * through providers each time get() runs.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import com.quavotia.parkingapp.data.repository.ParkingRepository;
import com.quavotia.parkingapp.data.sync.SyncScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<ParkingRepository> parkingRepositoryProvider;

  /**
   * Resolving this provider in get() also resolves whatever the SyncScheduler binding needs.
   */
  private final Provider<SyncScheduler> syncSchedulerProvider;

  public DashboardViewModel_Factory(Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    this.parkingRepositoryProvider = parkingRepositoryProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
  }

  @Override
  public DashboardViewModel get() {
    // Repository first, scheduler second, matching the constructor; every call produces a new view
    // model.
    return newInstance(parkingRepositoryProvider.get(), syncSchedulerProvider.get());
  }

  public static DashboardViewModel_Factory create(
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    return new DashboardViewModel_Factory(parkingRepositoryProvider, syncSchedulerProvider);
  }

  /**
   * Direct path for callers that already hold both objects.
   */
  public static DashboardViewModel newInstance(ParkingRepository parkingRepository,
      SyncScheduler syncScheduler) {
    return new DashboardViewModel(parkingRepository, syncScheduler);
  }
}
