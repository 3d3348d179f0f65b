/*
 * Supplies StaffDao the same way ParkingDao is supplied: a ParkingDatabase taken from the provider
 * goes into DatabaseModule.provideStaffDao.
 */
package com.quavotia.parkingapp.di;

import com.quavotia.parkingapp.data.ParkingDatabase;
import com.quavotia.parkingapp.data.StaffDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideStaffDaoFactory implements Factory<StaffDao> {
  private final Provider<ParkingDatabase> databaseProvider;

  public DatabaseModule_ProvideStaffDaoFactory(Provider<ParkingDatabase> databaseProvider) {
    this.databaseProvider = databaseProvider;
  }

  @Override
  public StaffDao get() {
    return provideStaffDao(databaseProvider.get());
  }

  public static DatabaseModule_ProvideStaffDaoFactory create(
      Provider<ParkingDatabase> databaseProvider) {
    return new DatabaseModule_ProvideStaffDaoFactory(databaseProvider);
  }

  /**
   * Static entry point usable without a Provider; checkNotNullFromProvides turns a null DAO into
   * an immediate NullPointerException rather than a later failure where the DAO is used.
   */
  public static StaffDao provideStaffDao(ParkingDatabase database) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideStaffDao(database));
  }
}
