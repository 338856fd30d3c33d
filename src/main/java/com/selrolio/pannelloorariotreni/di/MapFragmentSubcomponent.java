package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ui.map.MapFragment;

/**
 * Implemented by MapFragmentSubcomponentImpl, whose injection sets nothing on MapFragment.
 */
public interface MapFragmentSubcomponent extends dagger.android.AndroidInjector<MapFragment> {
    public static abstract class Builder extends dagger.android.AndroidInjector.Builder<MapFragment> {
    }
}
