/*
 * Creates ViewModelFactory instances from a map of ViewModel classes to providers, either pulling
 * the map from a provider or taking a map given directly.
 */
package com.belsavo.iclocker.di;

import android.arch.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelFactory_Factory implements Factory<ViewModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider;

  public ViewModelFactory_Factory(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider) {

    this.mapProvider = mapProvider;
  }

  /**
   * Each call fetches the map again and returns a new ViewModelFactory, so no instance is cached
   * here.
   */
  @Override
  public ViewModelFactory get() {

    return provideInstance(mapProvider);
  }

  public static ViewModelFactory provideInstance(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider) {

    return new ViewModelFactory(mapProvider.get());
  }

  public static ViewModelFactory_Factory create (Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapProvider) {
    return new ViewModelFactory_Factory(mapProvider);
  }

  /**
   * Builds a factory straight from a map the caller already holds, without going through a
   * provider.
   */
  public static ViewModelFactory newViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> map) {
    return new ViewModelFactory(map);
  }
}
