/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map renderer needs Google
 * Play services and is not on these machines; its served 17.0.0 build is also made for AndroidX,
 * not for android.support. Only the members that GMapsActivity calls.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();
    float width;
    int color;
    boolean geodesic;

    public PolylineOptions addAll(Iterable<LatLng> pts) {
        for (LatLng p : pts) points.add(p);
        return this;
    }

    public PolylineOptions width(float w) {
        width = w;
        return this;
    }

    public PolylineOptions color(int c) {
        color = c;
        return this;
    }

    public PolylineOptions geodesic(boolean g) {
        geodesic = g;
        return this;
    }
}
