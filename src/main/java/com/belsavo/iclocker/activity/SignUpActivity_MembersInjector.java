/*
 * Sets SignUpActivity's viewModelFactory field each time injectMembers runs, taking a fresh get()
 * from the stored Provider; whether that gives a new or shared factory depends on the provider.
 * The static injectViewModelFactory sets the field directly when a factory is already in hand.
 */
package com.belsavo.iclocker.activity;

import com.belsavo.iclocker.di.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignUpActivity_MembersInjector implements MembersInjector<SignUpActivity> {
    private final Provider<ViewModelFactory> viewModelFactoryProvider;

    public SignUpActivity_MembersInjector(
            Provider<ViewModelFactory> viewModelFactoryProvider) {
        this.viewModelFactoryProvider = viewModelFactoryProvider;
    }

    public static MembersInjector<SignUpActivity> create(
            Provider<ViewModelFactory> viewModelFactoryProvider) {
        return new SignUpActivity_MembersInjector(viewModelFactoryProvider);
    }

    @Override
    public void injectMembers(SignUpActivity instance) {
        injectViewModelFactory(instance, viewModelFactoryProvider.get());
    }

    public static void injectViewModelFactory(SignUpActivity instance,
                                              ViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
