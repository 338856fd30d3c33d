// Stand-in for com.google.android.gms.maps.MapsInitializer (play-services-maps), which cannot run
// here: Google Maps needs Play services. There is nothing to initialise for the stand-in map.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns ConnectionResult.SUCCESS (0): the stand-in map is always available. */
    public static int initialize(Context context) {
        return 0;
    }
}
