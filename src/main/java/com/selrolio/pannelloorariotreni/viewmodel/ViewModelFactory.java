/*
 * Creates ViewModels for a ViewModelProvider from a map of class-to-provider entries supplied at
 * construction. create first looks up the requested class directly, then falls back to a
 * registered subclass, and finally throws an IllegalArgumentException naming the class.
 */
package com.selrolio.pannelloorariotreni.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

public class ViewModelFactory implements ViewModelProvider.Factory {

    private final Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> creators;

    public ViewModelFactory(Map<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> creators) {
        this.creators = creators;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        javax.inject.Provider<ViewModel> creator = creators.get(modelClass);
        if(creator == null){
            // Fall back to the first registered class the requested type can be assigned from
            for(Map.Entry<Class<? extends ViewModel>, javax.inject.Provider<ViewModel>> entry : creators.entrySet()){
                // If several registered classes extend the requested one, which one wins depends
                // on the map's iteration order.
                if(modelClass.isAssignableFrom(entry.getKey())){
                    creator = entry.getValue();
                    break;
                }
            }
        }
        if(creator == null){
            throw new IllegalArgumentException("unknown model class " + modelClass);
        }
        try {
            // This cast is unchecked, so a provider registered under the wrong key surfaces as a
            // ClassCastException at the caller. Any exception thrown by the provider is rethrown
            // wrapped in a RuntimeException.
            return (T) creator.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
