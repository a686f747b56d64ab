/*
 * Stand-in for Projection (com.google.android.gms.maps) because Google Play services' maps library
 * is not served by any package registry and can't run here. It maps lat/lng to screen points with a
 * simple linear rule. The camera target is at the centre of the map view. At zoom z, the 360 degrees
 * of longitude span 256 * 2^z pixels, and a degree of latitude takes as many pixels as a degree of
 * longitude.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    private final LatLng target;
    private final double pixelsPerDegree;
    private final int centerX;
    private final int centerY;

    Projection(CameraPosition camera, int width, int height) {
        target = camera.target;
        pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
        centerX = width / 2;
        centerY = height / 2;
    }

    /**
     * Latitude is spaced evenly here. The real Mercator projection stretches it away from the
     * equator, and it also applies tilt and bearing, which this ignores.
     */
    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(centerX + (location.longitude - target.longitude) * pixelsPerDegree),
                (int) Math.round(centerY - (location.latitude - target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(
                target.latitude - (point.y - centerY) / pixelsPerDegree,
                target.longitude + (point.x - centerX) / pixelsPerDegree);
    }
}
