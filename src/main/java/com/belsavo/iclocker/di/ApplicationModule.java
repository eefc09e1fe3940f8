/*
 * Supplies the MainApplication instance wherever the graph asks for a Context.
 */
package com.belsavo.iclocker.di;

import android.content.Context;

import com.belsavo.iclocker.MainApplication;

import dagger.Module;
import dagger.Provides;

@Module
public class ApplicationModule {

    @Provides
    Context provideContext(MainApplication application) {
        return application;
    }
}
