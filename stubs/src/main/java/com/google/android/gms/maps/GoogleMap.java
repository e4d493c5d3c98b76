/*
 * Stand-in for Google Maps' GoogleMap: it draws nothing and keeps the markers and the last camera
 * it was given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    public CameraUpdate camera;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }
}
