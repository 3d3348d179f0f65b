/*
 * Supplies ParkingDao to the dependency graph by pulling a ParkingDatabase from the injected
 * provider and asking the DatabaseModule singleton to make a DAO from it.
 */
package com.quavotia.parkingapp.di;

import com.quavotia.parkingapp.data.ParkingDao;
import com.quavotia.parkingapp.data.ParkingDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideParkingDaoFactory implements Factory<ParkingDao> {
  private final Provider<ParkingDatabase> databaseProvider;

  public DatabaseModule_ProvideParkingDaoFactory(Provider<ParkingDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ParkingDao get() {
    return provideParkingDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideParkingDaoFactory create(
      Provider<ParkingDatabase> databaseProvider) {
    return new DatabaseModule_ProvideParkingDaoFactory(databaseProvider);
  }

  public static ParkingDao provideParkingDao(ParkingDatabase database) {
    // Each get() repeats this lookup and nothing is cached here; a null from the module method
    // throws NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideParkingDao(database));
  }
}
