/*
 * Registers ActiveParkingViewModel under its class in two maps: BindsModule maps it to the
 * injected instance typed as ViewModel, and KeyModule maps it to true, marking the class as
 * present.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ActiveParkingViewModel_HiltModules {
  private ActiveParkingViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ActiveParkingViewModel.class)
    public abstract ViewModel binds(ActiveParkingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ActiveParkingViewModel.class)
    public static boolean provide() {
      // The value carries no information beyond the key being in the map.
      return true;
    }
  }
}
