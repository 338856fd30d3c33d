package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ui.map.MapFragment;

/**
 * Implemented by SecondFragmentSubcomponentImpl, whose injection sets nothing on MapFragment.
 */
public interface SecondFragmentSubcomponent extends dagger.android.AndroidInjector<MapFragment> {
    public static abstract class SecondFragmentBuilder extends dagger.android.AndroidInjector.Builder<MapFragment> {
    }
}
