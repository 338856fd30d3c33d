/*
 * A Dagger factory for ViewModelFactory that holds a provider of the class-to-provider map. Each
 * get call resolves that map again and wraps it in a fresh ViewModelFactory, so each factory sees
 * whatever map the binding supplies at that moment.
 */
package com.selrolio.pannelloorariotreni.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

public final class ViewModelFactoryProvider implements Factory<ViewModelFactory>{

    private final javax.inject.Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> creators;

    public ViewModelFactoryProvider(javax.inject.Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> creators) {
        this.creators = creators;
    }

    public static ViewModelFactoryProvider create(javax.inject.Provider<Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>>> creators){
        return new ViewModelFactoryProvider(creators);
    }

    @Override
    public ViewModelFactory get() {
        return new ViewModelFactory(creators.get());
    }
}
