package com.selrolio.pannelloorariotreni.ui.map;

import androidx.lifecycle.u;

/**
 * Has no fields or logic; the constructor takes no arguments.
 */
public class MapViewModel extends u {




    public MapViewModel() {

    }

}
