/*
 * Builds ReportsViewModel instances for Dagger from three providers, for the parking, printer and
 * settings repositories. create only stores the providers. Each get call resolves all three in
 * parking, printer, settings order and passes them to newInstance, which calls the view model
 * constructor directly. newInstance can also be called on its own when the three repositories are
 * already at hand.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import com.quavotia.parkingapp.data.repository.ParkingRepository;
import com.quavotia.parkingapp.data.repository.PrinterRepository;
import com.quavotia.parkingapp.data.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReportsViewModel_Factory implements Factory<ReportsViewModel> {
  private final Provider<ParkingRepository> parkingRepositoryProvider;

  private final Provider<PrinterRepository> printerRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * The providers are stored without being resolved, so no repository is requested until get runs.
   */
  public ReportsViewModel_Factory(Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<PrinterRepository> printerRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.parkingRepositoryProvider = parkingRepositoryProvider;
    this.printerRepositoryProvider = printerRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public ReportsViewModel get() {
    // All three providers are resolved again on each call, so scoping decides whether two view
    // models share a repository.
    return newInstance(parkingRepositoryProvider.get(), printerRepositoryProvider.get(), settingsRepositoryProvider.get());
  }

  public static ReportsViewModel_Factory create(
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<PrinterRepository> printerRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new ReportsViewModel_Factory(parkingRepositoryProvider, printerRepositoryProvider, settingsRepositoryProvider);
  }

  public static ReportsViewModel newInstance(ParkingRepository parkingRepository,
      PrinterRepository printerRepository, SettingsRepository settingsRepository) {
    return new ReportsViewModel(parkingRepository, printerRepository, settingsRepository);
  }
}
