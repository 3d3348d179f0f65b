/*
 * Builds ParkingRecordSyncAdapter from the parking DAO and the auth repository; the DAO type is
 * the same one ParkingRepositoryImpl receives. Both are held as providers and resolved inside get,
 * which returns a new adapter on each call through newInstance, while create wraps the providers
 * for the graph.
 */
package com.quavotia.parkingapp.data.sync;

import com.quavotia.parkingapp.data.ParkingDao;
import com.quavotia.parkingapp.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ParkingRecordSyncAdapter_Factory implements Factory<ParkingRecordSyncAdapter> {
  private final Provider<ParkingDao> daoProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public ParkingRecordSyncAdapter_Factory(Provider<ParkingDao> daoProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.daoProvider = daoProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ParkingRecordSyncAdapter get() {
    return newInstance(daoProvider.get(), authRepositoryProvider.get());
  }

  public static ParkingRecordSyncAdapter_Factory create(Provider<ParkingDao> daoProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new ParkingRecordSyncAdapter_Factory(daoProvider, authRepositoryProvider);
  }

  public static ParkingRecordSyncAdapter newInstance(ParkingDao dao,
      AuthRepository authRepository) {
    // The constructor takes the DAO first and the auth repository second, which is the same order
    // in which get resolves them.
    return new ParkingRecordSyncAdapter(dao, authRepository);
  }
}
