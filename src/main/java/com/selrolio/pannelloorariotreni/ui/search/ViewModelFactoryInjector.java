/*
 * Sets SearchFragment's viewModelFactory field directly; the fragment sees the factory only after
 * this runs.
 */
package com.selrolio.pannelloorariotreni.ui.search;

import androidx.lifecycle.ViewModelProvider;

public final class ViewModelFactoryInjector {
    public static void injectViewModelFactory(SearchFragment searchFragment, ViewModelProvider.Factory viewModelFactory) {
        searchFragment.viewModelFactory = viewModelFactory;
    }
}
