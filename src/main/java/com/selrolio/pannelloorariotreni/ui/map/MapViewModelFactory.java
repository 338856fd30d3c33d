/*
 * A singleton Dagger factory whose get() builds a new, empty MapViewModel on every call instead of
 * reusing one.
 */
package com.selrolio.pannelloorariotreni.ui.map;

public final class MapViewModelFactory implements dagger.internal.Factory<MapViewModel> {

    private static final MapViewModelFactory instance = new MapViewModelFactory();

    public static MapViewModelFactory getInstance() {
        return instance;
    }

    @Override
    public MapViewModel get() {
        return new MapViewModel();
    }
}
