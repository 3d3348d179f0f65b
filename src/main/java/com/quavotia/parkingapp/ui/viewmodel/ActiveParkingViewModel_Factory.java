/*
 * Creates ActiveParkingViewModel instances, resolving a ParkingRepository from its provider on
 * each get() and handing it to the constructor through newInstance.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import com.quavotia.parkingapp.data.repository.ParkingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActiveParkingViewModel_Factory implements Factory<ActiveParkingViewModel> {
  private final Provider<ParkingRepository> parkingRepositoryProvider;

  public ActiveParkingViewModel_Factory(Provider<ParkingRepository> parkingRepositoryProvider) {
    this.parkingRepositoryProvider = parkingRepositoryProvider;
  }

  @Override
  public ActiveParkingViewModel get() {
    return newInstance(parkingRepositoryProvider.get());
  }

  /**
   * The provider is stored, not called, so the repository is looked up only when get() runs.
   */
  public static ActiveParkingViewModel_Factory create(
      Provider<ParkingRepository> parkingRepositoryProvider) {
    return new ActiveParkingViewModel_Factory(parkingRepositoryProvider);
  }

  /**
   * Direct construction path for callers that already hold a repository.
   */
  public static ActiveParkingViewModel newInstance(ParkingRepository parkingRepository) {
    return new ActiveParkingViewModel(parkingRepository);
  }
}
