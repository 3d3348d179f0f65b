package com.quavotia.parkingapp.data.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

/**
 * Assisted-injection factory for {@link SyncWorker}.
 *
 * WorkManager supplies {@link android.content.Context} and {@link androidx.work.WorkerParameters} at runtime;
 * the {@link SyncEngine} dependency is resolved from the Hilt graph.
 *
 * Bound to {@code "com.quavotia.parkingapp.data.sync.SyncWorker"} via
 * {@link SyncWorker_HiltModule}.
 */
@AssistedFactory
public interface SyncWorker_AssistedFactory
    extends WorkerAssistedFactory<SyncWorker> {}
