/*
 * An empty ViewModel for the map screen; it holds no state.
 */
package com.selrolio.pannelloorariotreni.ui.map;

import androidx.lifecycle.ViewModel;

public class MapViewModel extends ViewModel {




    public MapViewModel() {

    }

}
