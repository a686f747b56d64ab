/*
 * Stand-in for LocationSource (com.google.android.gms.maps) because Google Play services' maps
 * library is not served by any package registry and can't run here. A provider of "my location"
 * fixes. The stand-in GoogleMap activates it while the my-location layer is on.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
