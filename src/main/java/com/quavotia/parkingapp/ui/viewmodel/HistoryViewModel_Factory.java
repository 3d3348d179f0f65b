/*
 * Creates HistoryViewModel instances from parking, printer and staff repositories, keeping only
 * their providers until get() asks each for a value and passes the three to the constructor
 * through newInstance.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import com.quavotia.parkingapp.data.repository.ParkingRepository;
import com.quavotia.parkingapp.data.repository.PrinterRepository;
import com.quavotia.parkingapp.data.repository.StaffRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<ParkingRepository> parkingRepositoryProvider;

  private final Provider<PrinterRepository> printerRepositoryProvider;

  private final Provider<StaffRepository> staffRepositoryProvider;

  /**
   * Providers are stored unresolved, so building this factory does not create any repository.
   */
  public HistoryViewModel_Factory(Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<PrinterRepository> printerRepositoryProvider,
      Provider<StaffRepository> staffRepositoryProvider) {
    this.parkingRepositoryProvider = parkingRepositoryProvider;
    this.printerRepositoryProvider = printerRepositoryProvider;
    this.staffRepositoryProvider = staffRepositoryProvider;
  }

  @Override
  public HistoryViewModel get() {
    // Lookups run in constructor-parameter order, and each call returns a distinct view model even
    // when the repositories are shared.
    return newInstance(parkingRepositoryProvider.get(), printerRepositoryProvider.get(), staffRepositoryProvider.get());
  }

  public static HistoryViewModel_Factory create(
      Provider<ParkingRepository> parkingRepositoryProvider,
      Provider<PrinterRepository> printerRepositoryProvider,
      Provider<StaffRepository> staffRepositoryProvider) {
    return new HistoryViewModel_Factory(parkingRepositoryProvider, printerRepositoryProvider, staffRepositoryProvider);
  }

  /**
   * Static path for callers that already hold all three repositories; arguments reach the
   * constructor positionally.
   */
  public static HistoryViewModel newInstance(ParkingRepository parkingRepository,
      PrinterRepository printerRepository, StaffRepository staffRepository) {
    return new HistoryViewModel(parkingRepository, printerRepository, staffRepository);
  }
}
