/*
 * Stand-in for CameraUpdate (com.google.android.gms.maps) because Google Play services' maps
 * library is not served by any package registry and can't run here. It is a camera move that
 * CameraUpdateFactory makes: either a whole new position, or a new target that keeps the zoom and
 * the tilt.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;

    CameraUpdate(CameraPosition position, LatLng target) {
        this.position = position;
        this.target = target;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition.Builder().target(target).zoom(current.zoom).tilt(current.tilt).build();
    }
}
