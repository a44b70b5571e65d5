package com.google.android.gms.maps;

import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.Polyline;
import com.ralsadex.pedidosmovilesrest.R;

import java.util.List;

/** What the maps stand-in keeps of an activity's map: its lines and type, and a tap on a line. */
public final class Mapa {
    public static GoogleMap of(FragmentActivity a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).map;
    }

    public static List<Polyline> lines(GoogleMap m) {
        return m.polylines;
    }

    public static int type(GoogleMap m) {
        return m.mapType;
    }

    public static void tap(GoogleMap m, Polyline line) {
        m.polylineClickListener.onPolylineClick(line);
    }
}
