/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map renderer needs Google
 * Play services and is not on these machines; its served 17.0.0 build is also made for AndroidX,
 * not for android.support. Only the members that GMapsActivity calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps what is drawn on it instead of rendering it. */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener { void onMapClick(LatLng point); }
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnPolylineClickListener { void onPolylineClick(Polyline polyline); }

    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocation;
    CameraUpdate camera;
    OnInfoWindowClickListener infoWindowClickListener;
    OnPolylineClickListener polylineClickListener;

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocation = enabled;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, "pl" + polylines.size());
        polylines.add(p);
        return p;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }
}
