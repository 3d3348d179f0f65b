/*
 * Builds SettingsViewModel instances for Dagger from providers of a Context, a SettingsRepository
 * and a PrinterRepository. create only stores the providers. Each get call resolves them in that
 * order and hands them to newInstance, which calls the view model constructor directly. The
 * Context comes from the same provider mechanism as the repositories, so the binding that supplies
 * it decides which Context the view model holds.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import android.content.Context;

import com.quavotia.parkingapp.data.repository.PrinterRepository;
import com.quavotia.parkingapp.data.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<PrinterRepository> printerRepositoryProvider;

  /**
   * The providers are kept unresolved, so neither the Context nor any repository is requested
   * before get is called.
   */
  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PrinterRepository> printerRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.printerRepositoryProvider = printerRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // All three providers are asked again on each call rather than once, so scoping decides
    // whether instances are shared.
    return newInstance(contextProvider.get(), settingsRepositoryProvider.get(), printerRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<PrinterRepository> printerRepositoryProvider) {
    return new SettingsViewModel_Factory(contextProvider, settingsRepositoryProvider, printerRepositoryProvider);
  }

  public static SettingsViewModel newInstance(Context context,
      SettingsRepository settingsRepository, PrinterRepository printerRepository) {
    return new SettingsViewModel(context, settingsRepository, printerRepository);
  }
}
