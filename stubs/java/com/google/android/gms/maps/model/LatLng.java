/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map renderer needs Google
 * Play services and is not on these machines; its served 17.0.0 build is also made for AndroidX,
 * not for android.support. Only the members that GMapsActivity calls.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
