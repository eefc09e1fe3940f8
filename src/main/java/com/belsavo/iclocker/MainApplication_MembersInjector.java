/*
 * Fills MainApplication's activityInjector field. injectMembers asks the provider for a value on
 * each call and passes it to the static injectActivityInjector, which writes the field directly;
 * that plain assignment works only because the two classes share a package and the field is not
 * private.
 */
package com.belsavo.iclocker;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class MainApplication_MembersInjector implements MembersInjector<MainApplication> {
    private final Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider;

    public MainApplication_MembersInjector(
            Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider) {
        this.activityInjectorProvider = activityInjectorProvider;
    }

    public static MembersInjector<MainApplication> create(
            Provider<DispatchingAndroidInjector<Activity>> activityInjectorProvider) {
        return new MainApplication_MembersInjector(activityInjectorProvider);
    }

    @Override
    public void injectMembers(MainApplication instance) {
        // Each injection calls get() again, so whether repeated injections share one injector is
        // up to the provider.
        injectActivityInjector(instance, activityInjectorProvider.get());
    }

    public static void injectActivityInjector(MainApplication instance,
                                              DispatchingAndroidInjector<Activity> activityInjector) {
        instance.activityInjector = activityInjector;
    }
}
