/*
 * Exposes KeyModule.provide() as a Factory<Boolean>; get() boxes its constant true, and create()
 * hands out one shared instance because the factory holds no state.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import dagger.internal.Factory;

public final class ActiveParkingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ActiveParkingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ActiveParkingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class builds that instance the first time create() touches it, through class
   * initialization.
   */
  private static final class InstanceHolder {
    private static final ActiveParkingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ActiveParkingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
