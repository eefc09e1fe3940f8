/*
 * Declares, through Dagger's Android support, that MainActivity gets its own injector
 * subcomponent.
 */
package com.belsavo.iclocker.di;

import com.belsavo.iclocker.activity.MainActivity;

import dagger.android.ContributesAndroidInjector;

@dagger.Module
public abstract class ApplicationModule1 {

    @ContributesAndroidInjector()
    abstract MainActivity contributeActivityInjector();
}
