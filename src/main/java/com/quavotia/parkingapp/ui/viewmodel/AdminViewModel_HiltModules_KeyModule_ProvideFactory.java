/*
 * Wraps the true constant from AdminViewModel's KeyModule as a Factory<Boolean>, with create()
 * returning one stateless shared instance.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import dagger.internal.Factory;

public final class AdminViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AdminViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AdminViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Built once, when create() first loads this holder.
   */
  private static final class InstanceHolder {
    private static final AdminViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AdminViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
