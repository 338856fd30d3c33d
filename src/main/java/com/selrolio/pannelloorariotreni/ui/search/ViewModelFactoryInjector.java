package com.selrolio.pannelloorariotreni.ui.search;

import androidx.lifecycle.v;

public final class ViewModelFactoryInjector {
    public static void injectViewModelFactory(SearchFragment2 searchFragment, v.b_2 viewModelFactory) {
        // Writes the field directly, so it must be reachable from this package.
        searchFragment.viewModelFactory = viewModelFactory;
    }
}
