/*
 * Lists the pending quotations for the client of the order being edited and lets the user copy one
 * into that order. mostrarDatos fetches the list on creation and binds it to the ListView through
 * CotizacionPendienteCustomAdapter. A long press opens a context menu whose first entry calls
 * agregarCotizacionPendiente with the row position. That method fetches the quotation's lines,
 * appends the new ones to the shared MainActivity.detalle_pedido and closes the screen. It reads
 * MainActivity.param, perfil and pedido along the way.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CotizacionPendienteActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    TextView etReg;

    ListView lvGrilla;

    CotizacionPendienteCustomAdapter selectedAdapter;

    /**
     * Holds the parsed quotations. Row positions from the list are used as indexes into it, so it
     * must match the data shown by the adapter.
     */
    List<Pedido> result;
    Context context = null;

    /**
     * Re-entry guard for mostrarDatos. It is cleared right after the request is queued, not when
     * the reply arrives.
     */
    boolean mostrando_datos = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cotizacion_pendiente);

        Utils.setActivityTitle(this, "Cotizaciones Pendientes");

        etReg = (TextView) findViewById(R.id.etReg);

        lvGrilla = (ListView) findViewById(R.id.lvGrid);

        // Registering the list is what makes a long press call onCreateContextMenu.
        registerForContextMenu(lvGrilla);

        context = this;

        mostrarDatos();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View view) {

    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void mostrarDatos() {
        if (mostrando_datos)
            return;

        mostrando_datos = true;

        etReg.setText("");

        RequestQueue queue = Utils.getRequestQueue(this);

        // Filters by the client of the order in MainActivity.pedido, not by a client chosen on
        // this screen.
        String url = MainActivity.param.URL + "/cotizaciones_pendientes?" +
                "nombre_base=" + MainActivity.perfil.nombreBase +
                "&codigo_perfil=" + MainActivity.perfil.codigoPerfil +
                "&codigo_cliente=" + MainActivity.pedido.codigoCliente;

        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.GET,
                url,
                MainActivity.param.User, MainActivity.param.Password,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Type type = new TypeToken<List<Pedido>>() {}.getType();
                        Gson gson = new Gson();
                        result = gson.fromJson(response, type);

                        // A new adapter is set on each successful load. A failed request only logs
                        // and leaves the list as it was.
                        if (result != null) {
                            selectedAdapter = new CotizacionPendienteCustomAdapter(context, result);
                            lvGrilla.setAdapter(selectedAdapter);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("REST", "error " + error.getMessage());
                    }
                });
        queue.add(stringRequest);

        mostrando_datos = false;
    }

    public void agregarCotizacionPendiente(int selected) {
        // A value of -1 means no row, and positions past the end of result are ignored too.
        // Example: with 3 quotations, 3 is rejected and 2 is accepted.
        if (selected == -1)
            return;

        if (selected > result.size() - 1)
            return;

        RequestQueue queue = Utils.getRequestQueue(this);

        // The quotation is identified by its talonario and numero_comprobante, and numero_lista
        // passes the order's price list.
        String url = MainActivity.param.URL + "/detalle_cotizacion_pendiente?" +
                "nombre_base=" + MainActivity.perfil.nombreBase +
                "&codigo_perfil=" + MainActivity.perfil.codigoPerfil +
                "&talonario=" + result.get(selected).talonario +
                "&numero_comprobante=" + result.get(selected).numeroComprobante +
                "&numero_lista=" + MainActivity.pedido.numeroLista;

        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.GET,
                url,
                MainActivity.param.User, MainActivity.param.Password,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Type type = new TypeToken<List<Articulo>>() {}.getType();
                        Gson gson = new Gson();
                        List<Articulo> articulos = gson.fromJson(response, type);

                        if (articulos != null) {
                            for(int i=0; i<articulos.size(); i++) {
                                Articulo art = articulos.get(i);

                                // Skip lines of the quotation already present in the order
                                boolean bNuevo = true;
                                // Linear search over the current order lines. New lines are
                                // appended to this same list, so a quotation line repeated in the
                                // reply is also added only once.
                                for (int j = 0; j < MainActivity.detalle_pedido.size(); j++) {
                                    Detalle det = MainActivity.detalle_pedido.get(j);

                                    // A line matches only when talonario, number and row all
                                    // agree. The number is a String, so it is compared with
                                    // equals.
                                    if ( !((det.talonarioCotiza == art.talonarioCotiza) &&
                                            (det.numeroCotiza.equals(art.numeroCotiza)) &&
                                            (det.renglonCotiza == art.renglonCotiza))) {
                                        continue;
                                    }

                                    bNuevo = false;
                                    break;
                                }

                                if (bNuevo) {
                                    // The quoted quantity is in stock units, and dividing by the
                                    // factor gives sales units. Example: equivalencia 12 with dum
                                    // 1 and equivalenciaStock2 2 gives 24, so a cantidadCotiza of
                                    // 48 becomes cantidad 2. With dum 0 it would become 4.
                                    double equivalencia = art.equivalencia;
                                    if (art.dum == 1 && art.equivalenciaStock2 > 0)
                                        equivalencia *= art.equivalenciaStock2;

                                    Detalle det = new Detalle();
                                    det.codigoArticulo = art.codigoArticulo;
                                    det.descArticulo = art.descArticulo;
                                    det.adicional = art.adicional;
                                    det.unidadMedidaVentas = art.unidadMedidaVentas;
                                    det.precio = art.precio;
                                    // The stored factor is the article's own equivalencia, not the
                                    // combined value used for the division above.
                                    det.equivalencia = art.equivalencia;
                                    det.incluyeIi = art.incluyeIi;
                                    det.incluyeIva = art.incluyeIva;
                                    det.porcentajeIi = art.porcentajeIi;
                                    det.porcentajeIva = art.porcentajeIva;
                                    det.dum = art.dum;
                                    det.equivalenciaStock2 = art.equivalenciaStock2;
                                    det.cantidad = art.cantidadCotiza / equivalencia;

                                    det.talonarioCotiza = art.talonarioCotiza;
                                    det.numeroCotiza = art.numeroCotiza;
                                    // cantidadCotiza on the order line is kept in the same
                                    // converted units as cantidad.
                                    det.cantidadCotiza = art.cantidadCotiza / equivalencia;
                                    det.renglonCotiza = art.renglonCotiza;

                                    MainActivity.detalle_pedido.add(det);
                                }
                            }

                            // Closes after any non-null reply, even when every line was already
                            // present. On a request error the screen stays open.
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("REST", "error " + error.getMessage());
                    }
                });
        queue.add(stringRequest);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId()==R.id.lvGrid) {
            menu.setHeaderTitle("Opciones");
            // Menu item ids are the array indexes, so id 0 is the first string of
            // menu_pedido_pendiente.
            String[] menuItems = getResources().getStringArray(R.array.menu_pedido_pendiente);
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE,i,i,menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemIndex = item.getItemId();

        // position is the row that was long-pressed, and it is passed on as the index into result.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int selected = info.position;

        switch (menuItemIndex){

            case 0: {
                if (selected == -1) {
                    break;
                }
                agregarCotizacionPendiente(selected);
                break;
            }
        }

        // Returns true for every item, so the event counts as handled even for ids other than 0.
        return true;
    }
}
