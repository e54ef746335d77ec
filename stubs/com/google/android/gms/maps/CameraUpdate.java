// Stand-in for the Google Maps SDK's CameraUpdate: a new target and/or zoom that GoogleMap applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;     // null keeps the current target
    final Float zoom;        // null keeps the current zoom
    final float zoomBy;

    CameraUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }
}
