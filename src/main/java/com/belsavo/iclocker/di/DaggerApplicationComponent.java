/*
 * Builds the application-level object graph: a builder demands a MainApplication, the component
 * fills that application's activity injector, and that injector maps SignUpActivity to a
 * subcomponent that supplies the activity's ViewModelFactory. Control runs from inject(app) to a
 * dispatching injector built from a one-entry class-to-builder map. When a SignUpActivity is
 * injected, a fresh subcomponent builder is seeded with it and built, and it gives the activity a
 * factory whose map holds only SignUpViewModel.
 */
package com.belsavo.iclocker.di;

import android.app.Activity;
import android.arch.lifecycle.ViewModel;

import com.belsavo.iclocker.MainApplication;
import com.belsavo.iclocker.MainApplication_MembersInjector;
import com.belsavo.iclocker.activity.SignUpActivity;
import com.belsavo.iclocker.activity.SignUpActivity_MembersInjector;
import com.belsavo.iclocker.activity.ui.signup.SignUpViewModel;
import com.belsavo.iclocker.activity.ui.signup.SignUpViewModel_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerApplicationComponent implements ApplicationComponent {
  // Set once in initialize; each get returns a new builder, so every SignUpActivity injection gets
  // its own subcomponent.
  private Provider<ActivityBuilder_BindSignUpActivity.SignUpActivitySubcomponent.Builder>
      signUpActivitySubcomponentBuilderProvider;

  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static ApplicationComponent.Builder builder() {
    return new Builder();
  }

  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    // Only SignUpActivity has an entry; the raw Provider cast lets a provider of builders stand
    // where providers of factories are expected.
    return Collections
        .<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
            singletonMap(SignUpActivity.class, (Provider) signUpActivitySubcomponentBuilderProvider);
  }

  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    // A new dispatching injector is built on every call, so each injectMainApplication call gives
    // the app a fresh injector over an equivalent map.
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.signUpActivitySubcomponentBuilderProvider =
        new Provider<ActivityBuilder_BindSignUpActivity.SignUpActivitySubcomponent.Builder>() {
          @Override
          public ActivityBuilder_BindSignUpActivity.SignUpActivitySubcomponent.Builder get() {
            return new SignUpActivitySubcomponentBuilder();
          }
        };
  }

  @Override
  public void inject(MainApplication app) {
    injectMainApplication(app);
  }

  private MainApplication injectMainApplication(MainApplication instance) {
    MainApplication_MembersInjector.injectActivityInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    return instance;
  }

  private final class SignUpActivitySubcomponentBuilder
      extends ActivityBuilder_BindSignUpActivity.SignUpActivitySubcomponent.Builder {
    private SignUpActivity activity;

    @Override
    public ActivityBuilder_BindSignUpActivity.SignUpActivitySubcomponent build() {
      // seedInstance must run before build; otherwise building fails with an IllegalStateException
      // naming the activity class.
      if (activity == null) {
        throw new IllegalStateException(SignUpActivity.class.getCanonicalName() + " must be set");
      }
      return new SignUpActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SignUpActivity arg0) {
      this.activity = Preconditions.checkNotNull(arg0);
    }
  }

  private final class SignUpActivitySubcomponentImpl
      implements ActivityBuilder_BindSignUpActivity.SignUpActivitySubcomponent {
    private SignUpActivitySubcomponentImpl(SignUpActivitySubcomponentBuilder builder) {}

    private Map<Class<? extends ViewModel>, Provider<ViewModel>>
        getMapOfClassOfAndProviderOfViewModel() {
      // A new one-entry map is built on each call, keyed by SignUpViewModel.class with the
      // provider from SignUpViewModel_Factory.create.
      return Collections
          .<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(
            SignUpViewModel.class, (Provider) SignUpViewModel_Factory.create());
    }

    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
    }

    @Override
    public void inject(SignUpActivity arg0) {
      injectSignUpActivity(arg0);
    }

    private SignUpActivity injectSignUpActivity(SignUpActivity instance) {
      SignUpActivity_MembersInjector.injectViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }
  }

  private static final class Builder implements ApplicationComponent.Builder {
    private MainApplication application;

    @Override
    public ApplicationComponent build() {
      // application must be given before build, or this raises IllegalStateException; passing null
      // to application fails earlier in checkNotNull.
      if (application == null) {
        throw new IllegalStateException(MainApplication.class.getCanonicalName() + " must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    @Override
    public Builder application(MainApplication application) {
      // Returns this builder so the setter can be chained before build.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }
  }
}
