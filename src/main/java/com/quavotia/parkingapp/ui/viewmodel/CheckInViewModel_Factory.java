/*
 * Creates CheckInViewModel instances from three repositories, parking, printer and settings, each
 * supplied through its own provider so that none is resolved until get() runs.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import com.quavotia.parkingapp.data.repository.ParkingRepository;
import com.quavotia.parkingapp.data.repository.PrinterRepository;
import com.quavotia.parkingapp.data.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckInViewModel_Factory implements Factory<CheckInViewModel> {
  private final Provider<ParkingRepository> parkingRepositoryProvider;

  private final Provider<PrinterRepository> printerRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * Holding providers instead of instances defers repository creation until a view model is
   * actually requested.
   */
  public CheckInViewModel_Factory(Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<PrinterRepository> printerRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.parkingRepositoryProvider = parkingRepositoryProvider;
    this.printerRepositoryProvider = printerRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public CheckInViewModel get() {
    // The three lookups run in constructor-parameter order on every call, and each call builds a
    // new CheckInViewModel.
    return newInstance(parkingRepositoryProvider.get(), printerRepositoryProvider.get(), settingsRepositoryProvider.get());
  }

  public static CheckInViewModel_Factory create(
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<PrinterRepository> printerRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new CheckInViewModel_Factory(parkingRepositoryProvider, printerRepositoryProvider, settingsRepositoryProvider);
  }

  /**
   * Arguments pass to the constructor positionally, in the same order as this method's parameters.
   */
  public static CheckInViewModel newInstance(ParkingRepository parkingRepository,
      PrinterRepository printerRepository, SettingsRepository settingsRepository) {
    return new CheckInViewModel(parkingRepository, printerRepository, settingsRepository);
  }
}
