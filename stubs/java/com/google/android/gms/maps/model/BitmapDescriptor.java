/*
 * Stand-in for BitmapDescriptor (com.google.android.gms.maps.model) because Google Play services'
 * maps library is not served by any package registry and can't run here. A marker icon: the
 * drawable resource it comes from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
