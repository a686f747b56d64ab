/*
 * Stand-in for SupportMapFragment (com.google.android.gms.maps) because Google Play services' maps
 * library is not served by any package registry, and its renderer can't run here. It is a
 * support-v4 Fragment that you can inflate with <fragment class="..."> in act_map. Its view draws
 * nothing. Dragging on the view moves the camera target, as panning a map does. getMap() gives the
 * stand-in GoogleMap once the view exists, and null before that.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity()) {
            private float lastX;
            private float lastY;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                // Only one-finger drags pan here; the pinch-zoom, fling and rotate gestures the
                // real map handles are ignored.
                case MotionEvent.ACTION_MOVE:
                    GoogleMap m = getMap();
                    // The point under the finger stays under it: the new centre is the old centre
                    // moved against the drag.
                    Point center = new Point(Math.round(getWidth() / 2f - (event.getX() - lastX)),
                            Math.round(getHeight() / 2f - (event.getY() - lastY)));
                    m.moveCamera(CameraUpdateFactory.newLatLng(m.getProjection().fromScreenLocation(center)));
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                }
                return super.onTouchEvent(event);
            }
        };
    }

    public GoogleMap getMap() {
        if (map == null && getView() != null) {
            map = new GoogleMap(getView());
        }
        return map;
    }
}
