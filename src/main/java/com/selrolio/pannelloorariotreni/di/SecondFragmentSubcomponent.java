package com.selrolio.pannelloorariotreni.di;

import com.selrolio.pannelloorariotreni.ui.map.MapFragment;

/**
 * Implemented by SecondFragmentSubcomponentImpl, whose injection sets nothing on MapFragment.
 */
public interface SecondFragmentSubcomponent extends e.a.b_2<MapFragment> {
    public static abstract class SecondFragmentBuilder extends e.a.b_2.a<MapFragment> {
    }
}
