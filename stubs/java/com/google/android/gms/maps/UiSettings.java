/*
 * Stand-in for UiSettings (com.google.android.gms.maps) because Google Play services' maps library
 * is not served by any package registry and can't run here. It keeps the map's control settings.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
