// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps), which
// cannot run here: Google Maps needs Play services. Names the drawable a marker would show.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
