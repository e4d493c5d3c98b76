/*
 * Stand-in for Google Maps' CameraUpdate: the camera position it moves to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {

    public final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
