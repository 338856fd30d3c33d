// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps), which cannot run
// here: Google Maps needs Play services. Holds the camera change made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /** New target, or null to keep the current one. */
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        LatLng newTarget = target != null ? target : current.target;
        return new CameraPosition(newTarget, zoom, current.tilt, current.bearing);
    }
}
