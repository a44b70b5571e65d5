/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map renderer needs Google
 * Play services and is not on these machines; its served 17.0.0 build is also made for AndroidX,
 * not for android.support. Only the members that GMapsActivity calls.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls, compass;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
