/*
 * Stand-in for BitmapDescriptor (com.google.android.gms.maps.model) because Google Play services'
 * maps library is not served by any package registry and can't run here. A marker icon, which
 * the stand-in map does not draw.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
