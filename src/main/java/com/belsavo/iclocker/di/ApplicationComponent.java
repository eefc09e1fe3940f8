/*
 * The root Dagger graph: it installs the android-injection map and the SignUpActivity binding, is
 * built from a MainApplication and injects it.
 */
package com.belsavo.iclocker.di;

import com.belsavo.iclocker.MainApplication;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.AndroidInjectionModule;

@Component(modules = {AndroidInjectionModule.class, ActivityBuilder_BindSignUpActivity.class})
public interface ApplicationComponent {

    void inject(MainApplication app);

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(MainApplication application);

        ApplicationComponent build();
    }
}
