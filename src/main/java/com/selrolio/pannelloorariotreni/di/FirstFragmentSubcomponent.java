package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ui.search.SearchFragment;

/**
 * Implemented by FirstFragmentSubcomponentImpl, which sets only the view-model factory on
 * SearchFragment.
 */
public interface FirstFragmentSubcomponent extends dagger.android.AndroidInjector<SearchFragment> {
    public static abstract class FirstFragmentBuilder extends dagger.android.AndroidInjector.Builder<SearchFragment> {
    }
}
