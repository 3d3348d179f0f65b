/*
 * Builds SyncWorker from an app context and worker parameters passed in by the caller, plus a
 * SyncEngine resolved from a provider. It implements no Factory interface because get needs those
 * two arguments at call time, and only the engine is resolved, once per call.
 */
package com.quavotia.parkingapp.data.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

public final class SyncWorker_Factory {
  private final Provider<SyncEngine> syncEngineProvider;

  public SyncWorker_Factory(Provider<SyncEngine> syncEngineProvider) {
    this.syncEngineProvider = syncEngineProvider;
  }

  public SyncWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, syncEngineProvider.get());
  }

  public static SyncWorker_Factory create(Provider<SyncEngine> syncEngineProvider) {
    return new SyncWorker_Factory(syncEngineProvider);
  }

  public static SyncWorker newInstance(Context appContext, WorkerParameters workerParams,
      SyncEngine syncEngine) {
    return new SyncWorker(appContext, workerParams, syncEngine);
  }
}
