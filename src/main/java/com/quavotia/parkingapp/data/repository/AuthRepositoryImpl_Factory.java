/*
 * Builds AuthRepositoryImpl objects from a Context and a SyncScheduler, both held as providers so
 * neither is resolved until an instance is asked for. The graph obtains the factory through
 * create, and get pulls from each provider and passes the results to newInstance, which calls the
 * constructor directly.
 */
package com.quavotia.parkingapp.data.repository;

import android.content.Context;

import com.quavotia.parkingapp.data.sync.SyncScheduler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthRepositoryImpl_Factory implements Factory<AuthRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<SyncScheduler> syncSchedulerProvider;

  public AuthRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    this.contextProvider = contextProvider;
    this.syncSchedulerProvider = syncSchedulerProvider;
  }

  @Override
  public AuthRepositoryImpl get() {
    // Every call constructs a new repository; whether the context and scheduler objects are shared
    // depends on their own bindings.
    return newInstance(contextProvider.get(), syncSchedulerProvider.get());
  }

  public static AuthRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<SyncScheduler> syncSchedulerProvider) {
    return new AuthRepositoryImpl_Factory(contextProvider, syncSchedulerProvider);
  }

  public static AuthRepositoryImpl newInstance(Context context, SyncScheduler syncScheduler) {
    return new AuthRepositoryImpl(context, syncScheduler);
  }
}
