/*
 * Supplies SignUpViewModel instances for Dagger. create() hands out the one shared factory, while
 * get(), provideInstance() and newSignUpViewModel() each construct a new view model with no
 * arguments.
 */
package com.belsavo.iclocker.activity.ui.signup;

import dagger.internal.Factory;

public final class SignUpViewModel_Factory implements Factory<SignUpViewModel> {
  private static final SignUpViewModel_Factory INSTANCE = new SignUpViewModel_Factory();

  @Override
  public SignUpViewModel get() {
    return provideInstance();
  }

  public static SignUpViewModel provideInstance() {
    return new SignUpViewModel();
  }

  public static SignUpViewModel_Factory create() {
    return INSTANCE;
  }

  public static SignUpViewModel newSignUpViewModel() {
    return new SignUpViewModel();
  }
}
