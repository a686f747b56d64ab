/*
 * Stand-in for UiSettings (com.google.android.gms.maps) because Google Play services' maps library
 * is not served by any package registry and can't run here. The map draws no controls, so the
 * setting does nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
