/*
 * Registers SignUpActivity with dagger.android by binding its subcomponent builder into the
 * activity-injector map, so AndroidInjection can inject that activity.
 */
package com.belsavo.iclocker.di;

import android.app.Activity;

import com.belsavo.iclocker.activity.SignUpActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Module used to bind activities: the SignUpActivity injector.
 */
@dagger.Module(subcomponents = ActivityBuilder_BindSignUpActivity.SignUpActivitySubcomponent.class)
public abstract class ActivityBuilder_BindSignUpActivity {
  /**
   * The module only declares abstract bindings, so it is never instantiated.
   */
  private ActivityBuilder_BindSignUpActivity() {}

  /**
   * IntoMap with ActivityKey files the builder under SignUpActivity.class in the map that
   * AndroidInjectionModule collects.
   */
  @Binds
  @IntoMap
  @ActivityKey(SignUpActivity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
    SignUpActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface SignUpActivitySubcomponent extends AndroidInjector<SignUpActivity> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<SignUpActivity> {}
  }
}
