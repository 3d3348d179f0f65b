/*
 * Creates SyncSchedulerImpl from a Context alone. create stores the context provider, and each get
 * asks it and builds a new scheduler through newInstance. Every repository factory here takes a
 * SyncScheduler as a dependency.
 */
package com.quavotia.parkingapp.data.sync;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SyncSchedulerImpl_Factory implements Factory<SyncSchedulerImpl> {
  private final Provider<Context> contextProvider;

  public SyncSchedulerImpl_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SyncSchedulerImpl get() {
    return newInstance(contextProvider.get());
  }

  public static SyncSchedulerImpl_Factory create(Provider<Context> contextProvider) {
    return new SyncSchedulerImpl_Factory(contextProvider);
  }

  public static SyncSchedulerImpl newInstance(Context context) {
    return new SyncSchedulerImpl(context);
  }
}
