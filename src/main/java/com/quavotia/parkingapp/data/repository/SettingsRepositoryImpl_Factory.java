/*
 * Produces SettingsRepositoryImpl from the preferences manager and the sync scheduler, keeping
 * both as providers until get is called. get fetches both values and forwards them to newInstance.
 * create is how the graph obtains the factory, and newInstance can also be called on its own with
 * objects already in hand.
 */
package com.quavotia.parkingapp.data.repository;

import com.quavotia.parkingapp.data.PreferencesManager;
import com.quavotia.parkingapp.data.sync.SyncScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsRepositoryImpl_Factory implements Factory<SettingsRepositoryImpl> {
  private final Provider<PreferencesManager> prefsProvider;

  private final Provider<SyncScheduler> syncSchedulerProvider;

  public SettingsRepositoryImpl_Factory(Provider<PreferencesManager> prefsProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    this.prefsProvider = prefsProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
  }

  @Override
  public SettingsRepositoryImpl get() {
    // There is no caching here, so each call returns a fresh repository.
    return newInstance(prefsProvider.get(), syncSchedulerProvider.get());
  }

  public static SettingsRepositoryImpl_Factory create(Provider<PreferencesManager> prefsProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    return new SettingsRepositoryImpl_Factory(prefsProvider, syncSchedulerProvider);
  }

  public static SettingsRepositoryImpl newInstance(PreferencesManager prefs,
      SyncScheduler syncScheduler) {
    return new SettingsRepositoryImpl(prefs, syncScheduler);
  }
}
