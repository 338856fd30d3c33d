package com.selrolio.pannelloorariotreni.ui.map;

/**
 * A region of the map: the raw resource name of its stations, and where the camera goes to show
 * it.
 */
public class Region {
    private final String name;
    private final double latitude;
    private final double longitude;
    private final double zoom;

    public Region(String name, double latitude, double longitude, double zoom) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getZoom() {
        return zoom;
    }
}
