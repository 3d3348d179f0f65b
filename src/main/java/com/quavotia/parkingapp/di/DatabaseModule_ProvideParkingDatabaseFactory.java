/*
 * Supplies the ParkingDatabase that the DAO factories take as input, resolving an Android Context
 * from its provider and passing it to DatabaseModule.provideParkingDatabase.
 */
package com.quavotia.parkingapp.di;

import android.content.Context;

import com.quavotia.parkingapp.data.ParkingDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideParkingDatabaseFactory implements Factory<ParkingDatabase> {
  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideParkingDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ParkingDatabase get() {
    return provideParkingDatabase(contextProvider.get());
  }

  public static DatabaseModule_ProvideParkingDatabaseFactory create(
      Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideParkingDatabaseFactory(contextProvider);
  }

  public static ParkingDatabase provideParkingDatabase(Context context) {
    // No instance is kept here, so whether one database is shared depends on how this binding is
    // scoped; a null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideParkingDatabase(context));
  }
}
