/*
 * Creates SettingsSyncAdapter from the preferences manager and the auth repository, both supplied
 * through providers that are only asked when get runs. create stores the providers, and get
 * resolves them and returns a new adapter through newInstance, which can also be called directly
 * with ready objects.
 */
package com.quavotia.parkingapp.data.sync;

import com.quavotia.parkingapp.data.PreferencesManager;
import com.quavotia.parkingapp.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsSyncAdapter_Factory implements Factory<SettingsSyncAdapter> {
  private final Provider<PreferencesManager> prefsProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public SettingsSyncAdapter_Factory(Provider<PreferencesManager> prefsProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.prefsProvider = prefsProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SettingsSyncAdapter get() {
    // Preferences are resolved before the auth repository because Java evaluates arguments left to
    // right.
    return newInstance(prefsProvider.get(), authRepositoryProvider.get());
  }

  public static SettingsSyncAdapter_Factory create(Provider<PreferencesManager> prefsProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SettingsSyncAdapter_Factory(prefsProvider, authRepositoryProvider);
  }

  public static SettingsSyncAdapter newInstance(PreferencesManager prefs,
      AuthRepository authRepository) {
    return new SettingsSyncAdapter(prefs, authRepository);
  }
}
