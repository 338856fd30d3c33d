package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ui.search.SearchFragment2;

/**
 * Implemented by FirstFragmentSubcomponentImpl, which sets only the view-model factory on
 * SearchFragment2.
 */
public interface FirstFragmentSubcomponent extends e.a.b_2<SearchFragment2> {
    public static abstract class FirstFragmentBuilder extends e.a.b_2.a<SearchFragment2> {
    }
}
