// Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps), which cannot run
// here: Google Maps needs Play services. A marker kept by the stand-in GoogleMap; only the members
// the app calls, and getPosition.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void hideInfoWindow() {
        // No info window is drawn by the stand-in.
    }
}
