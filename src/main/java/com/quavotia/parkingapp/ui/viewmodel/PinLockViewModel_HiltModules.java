/*
 * Registers PinLockViewModel under its class as a lazy key in two Dagger map multibindings.
 * BindsModule maps the key to the view model, typed as ViewModel, and KeyModule maps the same key
 * to true.
 */
package com.quavotia.parkingapp.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PinLockViewModel_HiltModules {
  private PinLockViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PinLockViewModel.class)
    public abstract ViewModel binds(PinLockViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PinLockViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
