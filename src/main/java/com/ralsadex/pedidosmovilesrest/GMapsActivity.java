/*
 * Shows a Google map with the user's position, the selected client's geocoded address and the
 * driving routes between them; tapping a route's line shows its steps. onCreate requests the map,
 * and onMapReady, when fine location is already granted, places the origin marker and starts
 * mostrarDatos, whose thread geocodes the client address into MainActivity.sel_point. The handler
 * then adds the destination marker and calls drawPath, whose thread fetches directions, decodes
 * each route into a Ruta and signals the handler to draw it. Worker threads never touch the map;
 * they post messages 0, 1 and 2 to the handler instead.
 */
package com.ralsadex.pedidosmovilesrest;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMapsActivity extends AppCompatActivity implements
    GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnPolylineClickListener, OnMapReadyCallback {

    private GoogleMap mapa;
    private static final String TAG = "REST";
    /**
     * One color per route, chosen by the route's index in rutas when the lines are drawn.
     */
    String path_color[] = new String[] {"#f44336","#3f51b5","#03a9f4","#009688","#ff9800","#ff5722","#795548"};
    /**
     * Filled by the drawPath thread and read on the UI thread, both when drawing and when a line
     * is tapped; each Ruta's line links a drawn Polyline back to its instructions.
     */
    private static ArrayList<Ruta> rutas;

    /**
     * Created on the main thread with that thread's looper, so every message runs on the UI
     * thread, the only thread here that changes the map.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Message 0 recenters the map on the user's position at zoom 13, when there is
                // one; mostrarDatos sends it whether or not geocoding worked.
                case 0:
                    if (MainActivity.loc_point != null)
                        mapa.moveCamera(CameraUpdateFactory
                                .newLatLngZoom(MainActivity.loc_point, 13));
                    break;

                // Message 2 means drawPath has finished filling rutas. Each route becomes a
                // clickable geodesic line, and its Polyline is stored so onPolylineClick can find
                // the route again.
                case 2:
                    for (int i = 0; i < rutas.size(); i++) {
                        Polyline line = mapa.addPolyline(new PolylineOptions()
                                .addAll(rutas.get(i).point_list)
                                .width(4)
                                .color(Color.parseColor(path_color[i])).geodesic(true));
                        line.setClickable(true);
                        rutas.get(i).line = line;
                        Log.e(TAG, "ruta -> line: " + rutas.get(i).line.getId());
                    }
                    break;

                // Message 1 means geocoding gave a nonzero point. The client name and code from
                // the bundle label the destination marker, and routing starts only now, because
                // sel_point has just been set.
                case 1:
                    Bundle bundle = message.getData();

                    mapa.addMarker(new MarkerOptions().position(MainActivity.sel_point)
                            .title(bundle.getString("razon_soci"))
                            .snippet(bundle.getString("cod_client"))
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_d)));
                    drawPath();
                    break;
            }
            return true;
        }
    });

    @Override
    public void onMapReady(GoogleMap map) {
        mapa = map;
        mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mapa.getUiSettings().setZoomControlsEnabled(true);
        mapa.getUiSettings().setCompassEnabled(true);
        mapa.setOnInfoWindowClickListener(this);
        mapa.setOnPolylineClickListener(this);

        // Unless fine location permission is already granted, nothing is added beyond the bare
        // map; no permission request is made here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (mapa != null) {
                mapa.setMyLocationEnabled(true);

                // Clears previous markers and routes
                mapa.clear();

                // The origin marker needs a fix from GeoUpdateHandler; without one, the client
                // address is still geocoded.
                if (MainActivity.loc_point != null) {
                    mapa.addMarker(new MarkerOptions().position(MainActivity.loc_point)
                            .title("ORIGEN")
                            .snippet("Tu posición actual")
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_o)));

                    mapa.moveCamera(CameraUpdateFactory
                            .newLatLngZoom(MainActivity.loc_point, 13));
                }
                mostrarDatos();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gmapsv2);
        Utils.setActivityTitle(this,"Mapa");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        if(mapFragment != null) {
            // onMapReady runs later, once the map has loaded.
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onMapClick(LatLng point) {
    }

    /**
     * Fetches driving directions from loc_point to sel_point on a background thread and builds a
     * Ruta for every alternative returned. rutas is replaced before the thread starts, so
     * onPolylineClick sees an empty list until the new routes are parsed.
     */
    private void drawPath(){
        rutas = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Both endpoints are required; without them no request is made and rutas stays
                // empty.
                if (MainActivity.loc_point != null && MainActivity.sel_point != null) {
                    String url = makeURL(
                            MainActivity.loc_point.latitude,
                            MainActivity.loc_point.longitude,
                            MainActivity.sel_point.latitude,
                            MainActivity.sel_point.longitude);

                    JSONParser gmaps = new JSONParser();
                    // The result is an empty string unless the reply was HTTP 200. An empty string
                    // makes the JSONObject constructor throw, which ends in the log below with
                    // nothing drawn.
                    String response = gmaps.getJSONFromUrl(url);
                    try {
                        JSONObject json = new JSONObject(response);
                        JSONArray routes = json.getJSONArray("routes");

                        // The URL asks for alternatives, so several routes may come back; each
                        // route's index r gives its label number and its color.
                        for (int r = 0; r < routes.length(); r++) {
                            JSONObject route = routes.getJSONObject(r);
                            JSONObject poly = route.getJSONObject("overview_polyline");
                            String polyline = poly.getString("points");
                            JSONArray legs = route.getJSONArray("legs");
                            // Only the first leg's steps are read.
                            JSONObject leg = legs.getJSONObject(0);

                            // The instructions are built as small HTML: a bold header such as RUTA
                            // 1, then one numbered paragraph per step, with the step's own tags
                            // stripped.
                            String instructions = "<b>RUTA " + (r+1) + "</b><p>";
                            JSONArray steps = leg.getJSONArray("steps");
                            for (int i = 0; i < steps.length(); i++){
                                JSONObject s = steps.getJSONObject(i);
                                instructions += (i+1) + " - " +
                                        s.getString("html_instructions").replaceAll("<(.*?)*>", "") + "<p>";
                            }

                            Ruta ruta = new Ruta();
                            ruta.point_list = decodePoly(polyline);
                            ruta.html_instructions = instructions;
                            rutas.add(ruta);
                        }

                        // Sent only when the whole reply parsed; a JSON error partway through
                        // leaves rutas partly filled and nothing drawn.
                        handler.sendEmptyMessage(2);

                    } catch (JSONException e) {
                        Log.e("drawPath", "Error " + e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Joins the selected client's street, town, province and country with spaces, geocodes the
     * result on a background thread, and stores the point in MainActivity.sel_point. getGeoPoint
     * returns (0, 0) when geocoding fails, so the zero test below decides whether message 1 adds
     * the marker and starts routing.
     */
    private void mostrarDatos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = MainActivity.sel_cliente.domicilio + " " +
                                    MainActivity.sel_cliente.localidad + " " +
                                        MainActivity.sel_cliente.descProvincia + " " +
                                            MainActivity.sel_cliente.descPais;

                MainActivity.sel_point = getGeoPoint(getLocationInfo(address));
                Log.e(TAG, "Cliente: " + address);
                Log.e(TAG, "Point: " + MainActivity.sel_point.toString());

                if (MainActivity.sel_point.latitude != 0 && MainActivity.sel_point.longitude != 0) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("cod_client", MainActivity.sel_cliente.codigoCliente);
                    bundle.putString("razon_soci", MainActivity.sel_cliente.nombreCliente);
                    bundle.putDouble("latitude", MainActivity.sel_point.latitude);
                    bundle.putDouble("longitude", MainActivity.sel_point.longitude);

                    message.setData(bundle);
                    message.what = 1;
                    handler.sendMessage(message);
                }
                // Always queued after any message 1, so recentering on the origin happens last.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_gmaps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The map type items switch the layer, draw path fetches the routes again for the current
        // points, and clear path removes every marker and line, the origin and destination
        // included.
        switch (item.getItemId())
        {
            case R.id.menu_setNormal:
                mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case R.id.menu_setSatellite:
                mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.menu_setTerrain:
                mapa.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case R.id.menu_setHybrid:
                mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case R.id.menu_draw_path:
                drawPath();
                break;
            case R.id.menu_clear_path:
                mapa.clear();
                break;
            default:
            break;
        }

        return true;
    }

    @Override
    public void onPolylineClick(Polyline polyline) {
        // Matches the tapped line by id against the stored lines and shows that route's HTML steps
        // in a dialog; routes not drawn yet have no line and are skipped.
        for (int i = 0; i < rutas.size(); i++) {
            if (rutas.get(i).line != null && rutas.get(i).line.getId().equals(polyline.getId())){
                Utils.showHtmlDialog(this, rutas.get(i).html_instructions);
            }
        }
    }

    /**
     * One alternative route: its decoded points, its instructions as HTML, and the Polyline, set
     * once the route is drawn.
     */
    static class Ruta {
        Polyline line;
        List<LatLng> point_list;
        String html_instructions = "";
    }

    /**
     * Decode the google polyline encoding format
     * @param encoded string
     * @return <code>List<LatLng></code> points */
    public static List<LatLng> decodePoly(final String encoded) {
        final List<LatLng> points = new ArrayList<>();
        int index = 0, len = encoded.length();
        int shift, result, b, lat = 0, lng = 0;
        // Each value is a run of characters. Subtracting 63 from a character gives six bits; the
        // low five are data, added at increasing shifts, and 0x20 means another character follows.
        // Latitude and longitude alternate, each a delta from the previous point. Example "A@":
        // 'A'-63 is 2, which is even, so lat becomes 1; '@'-63 is 1, which is odd, so ~0 gives -1;
        // the point is (0.00001, -0.00001). An empty string gives an empty list, and a string that
        // ends mid-value throws from charAt.
        while (index < len) {
            shift = 0; result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit holds the sign: an odd result is inverted after the shift, so 1
            // becomes -1 and 2 becomes +1. The delta is then added to the running total.
            lat += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);

            shift = 0; result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0) ? ~(result >> 1) : (result >> 1);
            // The running totals are integers in units of 1e-5 degrees, hence the division by
            // 100000.
            points.add(new LatLng(lat / 100000d, lng / 100000d));
        }

        return points;
    }

    /**
     * Builds a Directions request for driving routes with alternatives and Spanish text. The
     * coordinates are appended through Double.toString, which always writes a dot as the decimal
     * separator, for example -34.6,-58.4.
     */
    public static String makeURL(double sourcelat, double sourcelog, double destlat, double destlog ){
        StringBuilder urlString = new StringBuilder();
        urlString.append("https://maps.googleapis.com/maps/api/directions/json");
        urlString.append("?origin=" + sourcelat + "," + sourcelog);
        urlString.append("&destination=" + destlat + "," + destlog);
        urlString.append("&sensor=false");
        urlString.append("&mode=driving");
        urlString.append("&alternatives=true");
        urlString.append("&language=es&key=YOUR_GOOGLE_MAPS_API_KEY");
        return urlString.toString();
    }

    /**
     * Calls the geocoding service for an address and returns its JSON reply. Any network or parse
     * failure is logged and yields an empty JSONObject, which getGeoPoint turns into (0, 0).
     */
    private static JSONObject getLocationInfo(String address) {
        try {
            // URL-encoding keeps spaces and accented letters intact in the query string; if
            // encoding throws, the raw text is used instead.
            address = URLEncoder.encode(address, "UTF-8");
        } catch (IOException ex) {
            Log.e(TAG, ex.getMessage());
        }

        HttpURLConnection conn;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder("https://maps.google.com/maps/api/geocode/json");
            sb.append("?address=" + address);
            sb.append("&sensor=false");
            sb.append("&language=es&key=YOUR_GOOGLE_MAPS_API_KEY");

            URL url = new URL(sb.toString());

            conn = (HttpURLConnection) url.openConnection();
            try {
                InputStream in = new BufferedInputStream(conn.getInputStream());

                int read;
                while ((read = in.read()) != -1) {
                    jsonResults.append((char) read);
                }
            } finally {
                // The connection is released even when reading throws.
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        JSONObject obj = new JSONObject();
        try {
            obj = new JSONObject(jsonResults.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Reads geometry.location of the first result. Missing keys, an empty results array or a
     * failed reply leave both values at 0.
     */
    private static LatLng getGeoPoint(JSONObject location) {
        double lng = 0;
        double lat = 0;

        try {
            lng = ((JSONArray)location.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lng");

            lat = ((JSONArray)location.get("results")).getJSONObject(0)
                    .getJSONObject("geometry").getJSONObject("location")
                    .getDouble("lat");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new LatLng(lat, lng);
    }

    /**
     * A minimal GET helper used by drawPath. json stays "" unless a 200 reply was read, and every
     * exception is swallowed, so callers must cope with an empty string.
     */
    public static class JSONParser {
        String json = "";

        JSONParser() {}

        String getJSONFromUrl(String urlString) {
            try {
                URL url = new URL(urlString);
                HttpURLConnection cnx = (HttpURLConnection) url.openConnection();
                cnx.setRequestMethod("GET");
                cnx.connect();
                // Only a 200 response is read
                if (cnx.getResponseCode() == HttpURLConnection.HTTP_OK)
                    try {
                        InputStreamReader is = new InputStreamReader(cnx.getInputStream());
                        StringBuilder sb = new StringBuilder();
                        // Reads the body in blocks of 1024 chars until the end of the stream.
                        char[] buf = new char[1024];
                        while (true) {
                            int l = is.read(buf);
                            if (l == -1)
                                break;
                            sb.append(buf, 0, l);
                        }
                        json = sb.toString();
                    } finally {
                        cnx.disconnect();
                    }

            } catch (Exception ex) {

            }
            return (json);
        }
    }

}
