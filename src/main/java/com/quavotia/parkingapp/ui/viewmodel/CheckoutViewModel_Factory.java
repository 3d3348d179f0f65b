/*
 * Creates CheckoutViewModel instances from parking, printer and settings repositories plus a
 * PreferencesManager, each reached through a provider stored at construction. Calling get()
 * resolves all four and builds a new view model through newInstance; nothing is cached between
 * calls.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import com.quavotia.parkingapp.data.PreferencesManager;
import com.quavotia.parkingapp.data.repository.ParkingRepository;
import com.quavotia.parkingapp.data.repository.PrinterRepository;
import com.quavotia.parkingapp.data.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CheckoutViewModel_Factory implements Factory<CheckoutViewModel> {
  private final Provider<ParkingRepository> parkingRepositoryProvider;

  private final Provider<PrinterRepository> printerRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  /**
   * Unlike the other dependencies this is a PreferencesManager, not a repository, but it is
   * resolved the same way.
   */
  private final Provider<PreferencesManager> prefsProvider;

  public CheckoutViewModel_Factory(Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<PrinterRepository> printerRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.parkingRepositoryProvider = parkingRepositoryProvider;
    this.printerRepositoryProvider = printerRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public CheckoutViewModel get() {
    // Lookups happen in constructor-parameter order; if any provider throws, no view model is
    // built.
    return newInstance(parkingRepositoryProvider.get(), printerRepositoryProvider.get(), settingsRepositoryProvider.get(), prefsProvider.get());
  }

  /**
   * The parameters keep the constructor's order, so the four providers must be passed as parking,
   * printer, settings, then prefs.
   */
  public static CheckoutViewModel_Factory create(
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<PrinterRepository> printerRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new CheckoutViewModel_Factory(parkingRepositoryProvider, printerRepositoryProvider, settingsRepositoryProvider, prefsProvider);
  }

  /**
   * Used by get() and by callers already holding all four dependencies.
   */
  public static CheckoutViewModel newInstance(ParkingRepository parkingRepository,
      PrinterRepository printerRepository, SettingsRepository settingsRepository,
      PreferencesManager prefs) {
    return new CheckoutViewModel(parkingRepository, printerRepository, settingsRepository, prefs);
  }
}
