package com.selrolio.pannelloorariotreni.viewmodel;

import androidx.lifecycle.ViewModel;

import e.b.c_2;

import java.util.Map;

/**
 * Every get() builds a new ViewModelFactory.
 */
public final class ViewModelFactoryProvider implements c_2<ViewModelFactory>{

    private final g.a.a<Map<Class<? extends ViewModel>, g.a.a<ViewModel>>> creators;

    public ViewModelFactoryProvider(g.a.a<Map<Class<? extends ViewModel>, g.a.a<ViewModel>>> creators) {
        this.creators = creators;
    }

    public static ViewModelFactoryProvider create(g.a.a<Map<Class<? extends ViewModel>, g.a.a<ViewModel>>> creators){
        return new ViewModelFactoryProvider(creators);
    }

    @Override
    public ViewModelFactory get() {
        // The creators map is fetched from its provider on every call and is not cached here.
        return new ViewModelFactory(creators.get());
    }
}
