package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ui.search.SearchFragment2;

/**
 * Implemented by FirstFragmentSubcomponentImpl, which sets only the view-model factory on
 * SearchFragment2.
 */
public interface FirstFragmentSubcomponent extends dagger.android.AndroidInjector<SearchFragment2> {
    public static abstract class FirstFragmentBuilder extends dagger.android.AndroidInjector.Builder<SearchFragment2> {
    }
}
