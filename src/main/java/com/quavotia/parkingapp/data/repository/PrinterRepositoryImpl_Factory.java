/*
 * Creates PrinterRepositoryImpl from a Context, preferences, the parking repository and the sync
 * scheduler, each wrapped in a provider and resolved only when get is called. create is how the
 * graph holds the providers, while newInstance takes ready values and calls the constructor.
 */
package com.quavotia.parkingapp.data.repository;

import android.content.Context;

import com.quavotia.parkingapp.data.PreferencesManager;
import com.quavotia.parkingapp.data.sync.SyncScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrinterRepositoryImpl_Factory implements Factory<PrinterRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager> prefsProvider;

  /**
   * Typed as the ParkingRepository interface, so the printer repository gets whichever
   * implementation the graph binds, and resolving it can pull in that implementation's own
   * dependencies.
   */
  private final Provider<ParkingRepository> parkingRepositoryProvider;

  private final Provider<SyncScheduler> syncSchedulerProvider;

  public PrinterRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<PreferencesManager> prefsProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.parkingRepositoryProvider = parkingRepositoryProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
  }

  @Override
  public PrinterRepositoryImpl get() {
    // A new PrinterRepositoryImpl is constructed on each call, with the four providers asked in
    // the order the arguments are written.
    return newInstance(contextProvider.get(), prefsProvider.get(), parkingRepositoryProvider.get(), syncSchedulerProvider.get());
  }

  public static PrinterRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesManager> prefsProvider,
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    return new PrinterRepositoryImpl_Factory(contextProvider, prefsProvider, parkingRepositoryProvider, syncSchedulerProvider);
  }

  public static PrinterRepositoryImpl newInstance(Context context, PreferencesManager prefs,
      ParkingRepository parkingRepository, SyncScheduler syncScheduler) {
    return new PrinterRepositoryImpl(context, prefs, parkingRepository, syncScheduler);
  }
}
