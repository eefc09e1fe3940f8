/*
 * Registers an injector subcomponent for MainActivity and puts its builder into the multibound map
 * keyed by activity class. A dispatching injector can then look up the factory for a MainActivity
 * instance.
 */
package com.belsavo.iclocker.di;

import android.app.Activity;

import com.belsavo.iclocker.activity.MainActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Module used to bind activities.
 */
@dagger.Module(subcomponents = ApplicationModule1_ContributeActivityInjector.MainActivitySubcomponent.class)
public abstract class ApplicationModule1_ContributeActivityInjector {
  /**
   * Private constructor: the class is only read as a module and is never instantiated.
   */
  private ApplicationModule1_ContributeActivityInjector() {}

  @Binds
  @IntoMap
  @ActivityKey(MainActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
    MainActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<MainActivity> {}
  }
}
