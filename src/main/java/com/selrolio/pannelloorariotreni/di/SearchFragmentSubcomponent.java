package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ui.search.SearchFragment;

/**
 * Implemented by SearchFragmentSubcomponentImpl, which sets only the view-model factory on
 * SearchFragment.
 */
public interface SearchFragmentSubcomponent extends dagger.android.AndroidInjector<SearchFragment> {
    public static abstract class Builder extends dagger.android.AndroidInjector.Builder<SearchFragment> {
    }
}
