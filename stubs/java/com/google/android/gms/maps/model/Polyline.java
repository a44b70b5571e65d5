/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map renderer needs Google
 * Play services and is not on these machines; its served 17.0.0 build is also made for AndroidX,
 * not for android.support. Only the members that GMapsActivity calls.
 */
package com.google.android.gms.maps.model;

public final class Polyline {
    final PolylineOptions options;
    private final String id;
    boolean clickable;

    public Polyline(PolylineOptions options, String id) {
        this.options = options;
        this.id = id;
    }

    public void setClickable(boolean c) {
        clickable = c;
    }

    public String getId() {
        return id;
    }
}
