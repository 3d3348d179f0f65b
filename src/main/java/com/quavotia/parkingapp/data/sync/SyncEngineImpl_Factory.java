/*
 * Builds SyncEngineImpl from a set of entity sync adapters and the preferences manager. The set
 * comes whole from the graph's Set<EntitySyncAdapter<?>> binding, so the engine receives whichever
 * adapters are contributed to that set, and an empty set is passed through unchanged.
 */
package com.quavotia.parkingapp.data.sync;

import com.quavotia.parkingapp.data.PreferencesManager;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

public final class SyncEngineImpl_Factory implements Factory<SyncEngineImpl> {
  /**
   * The wildcard type lets adapters for different entity types sit in one set.
   */
  private final Provider<Set<EntitySyncAdapter<?>>> adaptersProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public SyncEngineImpl_Factory(Provider<Set<EntitySyncAdapter<?>>> adaptersProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.adaptersProvider = adaptersProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SyncEngineImpl get() {
    return newInstance(adaptersProvider.get(), prefsProvider.get());
  }

  public static SyncEngineImpl_Factory create(
      Provider<Set<EntitySyncAdapter<?>>> adaptersProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new SyncEngineImpl_Factory(adaptersProvider, prefsProvider);
  }

  public static SyncEngineImpl newInstance(Set<EntitySyncAdapter<?>> adapters,
      PreferencesManager prefs) {
    return new SyncEngineImpl(adapters, prefs);
  }
}
