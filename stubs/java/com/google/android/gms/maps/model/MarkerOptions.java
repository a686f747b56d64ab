/*
 * Stand-in for MarkerOptions (com.google.android.gms.maps.model) because Google Play services'
 * maps library is not served by any package registry and can't run here. It describes a marker
 * for GoogleMap.addMarker; only the position is kept, since the map draws no title, snippet or icon.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
