/*
 * Supplies the application Context by passing the MainApplication from its provider to
 * ApplicationModule.provideContext and rejecting a null result.
 */
package com.belsavo.iclocker.di;

import android.content.Context;

import com.belsavo.iclocker.MainApplication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideContextFactory implements Factory<Context> {
  private final ApplicationModule module;
  private final Provider<MainApplication> applicationProvider;
  public ApplicationModule_ProvideContextFactory(ApplicationModule module, Provider<MainApplication> applicationProvider) {

    this.module = module;

    this.applicationProvider = applicationProvider;
  }

  /**
   * Each call re-reads the application provider and calls provideContext again; whether the same
   * Context comes back depends on the module and the provider.
   */
  @Override
  public Context get() {

    return provideInstance(module, applicationProvider);
  }

  public static Context provideInstance(ApplicationModule module,
                                        Provider<MainApplication> applicationProvider) {
    return proxyProvideContext(module, applicationProvider.get());
  }

  public static ApplicationModule_ProvideContextFactory create (ApplicationModule module, Provider<MainApplication> applicationProvider) {
    return new ApplicationModule_ProvideContextFactory(module, applicationProvider);
  }

  public static Context proxyProvideContext(ApplicationModule module, MainApplication application) {
    // A null return from provideContext fails here with the given message instead of handing null
    // to the object being built.
    return Preconditions.checkNotNull(
        module.provideContext(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
