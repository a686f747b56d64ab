/*
 * Stand-in for Marker (com.google.android.gms.maps.model) because Google Play services' maps
 * library is not served by any package registry and can't run here. It is a marker that the
 * stand-in GoogleMap keeps. The position can be moved, as ActTerminalsMap does when it animates a
 * marker.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;

    public Marker(MarkerOptions options) {
        // Only the position is kept, while a Maps SDK marker also holds its title, snippet and
        // icon.
        position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
