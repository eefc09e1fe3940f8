/*
 * Given a requested class, the factory first looks for a provider under that exact key. Failing
 * that, it takes the first key that is a subclass of the requested class. It then returns a value
 * from the chosen provider, or throws when neither lookup finds one.
 */
package com.belsavo.iclocker.di;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Creates view models from the providers Dagger binds for their classes.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

    @Inject
    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
        this.creators = creators;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        Provider<ViewModel> creator = creators.get(modelClass);
        if (creator == null) {
            // This is the fallback for a supertype request. Asking for ViewModel itself matches
            // whichever entry the map yields first, so the result then depends on the map's
            // iteration order.
            for (Map.Entry<Class<? extends ViewModel>, Provider<ViewModel>> entry : creators.entrySet()) {
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    creator = entry.getValue();
                    break;
                }
            }
        }
        if (creator == null) {
            throw new IllegalArgumentException("unknown model class " + modelClass);
        }
        // The cast is unchecked. It holds as long as each provider produces an instance of its own
        // key's class.
        return (T) creator.get();
    }
}
