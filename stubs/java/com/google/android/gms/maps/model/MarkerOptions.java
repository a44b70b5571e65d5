/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map renderer needs Google
 * Play services and is not on these machines; its served 17.0.0 build is also made for AndroidX,
 * not for android.support. Only the members that GMapsActivity calls.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title, snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String t) {
        title = t;
        return this;
    }

    public MarkerOptions snippet(String s) {
        snippet = s;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor d) {
        icon = d;
        return this;
    }
}
