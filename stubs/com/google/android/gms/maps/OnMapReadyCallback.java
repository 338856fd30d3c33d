// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps), which cannot
// run here: Google Maps needs Play services. Only the member the app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
