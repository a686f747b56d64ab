/*
 * Stand-in for BitmapDescriptorFactory (com.google.android.gms.maps.model) because Google Play
 * services' maps library is not served by any package registry and can't run here. It makes marker
 * icons from drawable resources.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // The resource id is ignored and every call gives an empty descriptor, while the Maps
        // SDK's descriptor draws that drawable.
        return new BitmapDescriptor();
    }
}
