/*
 * Supplies the constant true that KeyModule registers for PinLockViewModel, boxed as a Boolean by
 * get. The factory holds no state, so create always returns one shared instance.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import dagger.internal.Factory;

public final class PinLockViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PinLockViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PinLockViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is loaded only when create first reads it, so the single instance is built
   * once without explicit locking.
   */
  private static final class InstanceHolder {
    private static final PinLockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PinLockViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
