/*
 * Adds SyncWorker's assisted factory to the map of worker factories, keyed by its fully qualified
 * class name. Hilt's worker factory looks up that key when WorkManager asks for the class, so the
 * key must match the class name.
 */
package com.quavotia.parkingapp.data.sync;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.quavotia.parkingapp.data.sync.SyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(SyncWorker_AssistedFactory factory);
}
