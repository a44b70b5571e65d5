/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map renderer needs Google
 * Play services and is not on these machines; its served 17.0.0 build is also made for AndroidX,
 * not for android.support. Only the members that GMapsActivity calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
