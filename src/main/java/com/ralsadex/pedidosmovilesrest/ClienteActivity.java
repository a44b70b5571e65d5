/*
 * Lets the user search clients, show favorites, and open a document or other screen for a chosen
 * client. A search runs through mostrarDatos, which reads from RestOffline or sends a Volley GET
 * depending on OFF_LINE. The JSON list is parsed with Gson into result, and setAdapter rebuilds
 * the list view from it. The context menu and the options menu write shared static state imported
 * from MainActivity (tipo_comprobante, sel_cliente and the pedido fields) before calling
 * startActivity, so that state must be set first. A client typed into dlgClienteOcacional is
 * stored in sel_cliente and reaches comprobanteOCA through a Handler message.
 */
package com.ralsadex.pedidosmovilesrest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import static com.ralsadex.pedidosmovilesrest.MainActivity.OFF_LINE;
import static com.ralsadex.pedidosmovilesrest.MainActivity.param;
import static com.ralsadex.pedidosmovilesrest.MainActivity.pedido;
import static com.ralsadex.pedidosmovilesrest.MainActivity.perfil;
import static com.ralsadex.pedidosmovilesrest.MainActivity.sel_cliente;
import static com.ralsadex.pedidosmovilesrest.MainActivity.tipo_comprobante;
import static com.ralsadex.pedidosmovilesrest.Utils.getInt;
import static com.ralsadex.pedidosmovilesrest.Utils.showMessage;

public class ClienteActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Clients currently shown, in the order the list view displays them, so onContextItemSelected
     * reads it by row position. Each search or favorites load replaces it rather than changing it
     * in place.
     */
    List<Cliente> result;
    ClienteCustomAdapter adapter  = null;

    ListView lvGrilla;
    Button btnBuscar, btnFavorito;
    EditText edBuscar;
    TextView etReg;

    /**
     * Set while a search is running so a second tap on the search button is ignored. Every exit
     * path of mostrarDatos clears it, including both Volley callbacks.
     */
    boolean mostrando_datos = false;

    Context context = null;

    /**
     * Maps options-menu item ids to the document code that comprobanteOCA stores in
     * tipo_comprobante; for example, 300 becomes FAC. Only ids 100 to 400 have entries.
     */
    Map<Integer, String> dic_opt = new HashMap<Integer, String>();

    /**
     * Item id of the last options-menu choice, read by comprobanteOCA once the dialog is accepted.
     */
    int sel_opt = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cliente);

        Utils.setActivityTitle(this, "Buscar Clientes");

        btnBuscar = (Button) findViewById(R.id.btnBuscar);
        btnBuscar.setOnClickListener(this);

        btnFavorito = (Button) findViewById(R.id.btnFavorito);
        btnFavorito.setOnClickListener(this);

        lvGrilla =(ListView)findViewById(R.id.lvGrid);

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lvGrilla);

        edBuscar = (EditText) findViewById(R.id.edBuscar);
        etReg = (TextView)findViewById(R.id.etReg);

        // Kept so the anonymous listeners and the adapter can use the activity as their Context.
        context = this;

        dic_opt.put(100, "PED");
        dic_opt.put(200, "COT");
        dic_opt.put(300, "FAC");
        dic_opt.put(400, "REM");

        // The favorites list is what the screen shows before any search.
        setFavoritos();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        if (v == btnBuscar) {

            mostrarDatos();

            Utils.hideKeyboardFrom(this);
        }

        if (v == btnFavorito) {
            setFavoritos();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * Clears the search box and shows perfil.favoritos; if that is null, the previous list stays
     * on screen.
     */
    void setFavoritos() {
        edBuscar.setText("");
        if (perfil.favoritos != null) {
            result = perfil.favoritos;
            setAdapter();
        }
    }
    /**
     * Builds a new adapter over result each time instead of notifying the old one. A null result,
     * as Gson returns for an empty response, becomes an empty list, so the label reads Registros:
     * 0.
     */
    void setAdapter() {
        etReg.setText("");
        if (result==null) result = new ArrayList<Cliente>();
        adapter = new ClienteCustomAdapter(context, result);
        lvGrilla.setAdapter(adapter);
        etReg.setText("Registros: " + result.size());
    }

    public void mostrarDatos() {

        // Re-entry guard, driven by mostrando_datos.
        if (mostrando_datos) return;

        mostrando_datos = true;
        String q = edBuscar.getText().toString().trim();
        // For an empty or whitespace-only query nothing is sent, and the flag is reset so later
        // searches are not blocked.
        if (q.equals("")) {
            mostrando_datos = false;
            return;
        }

        etReg.setText("");
        // Empties the list before fetching, so no old row can be picked from the context menu
        // while the request runs.
        result = null;
        setAdapter();

        final ProgressDialog dialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot interact until one of the result paths calls cancel.
        dialog.setCancelable(false);
        dialog.setMessage("Espere por favor ...");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.show();

        if (OFF_LINE == 1) {

            // The offline path runs synchronously on the UI thread, so the dialog is shown and
            // cancelled within the same call.
            String json = RestOffline.getClientes(q, this);

            Gson gson = new Gson();
            // An anonymous TypeToken subclass gives Gson the element type of the generic List.
            Type listType = new TypeToken<List<Cliente>>() {
            }.getType();
            result = gson.fromJson(json, listType);

            setAdapter();

            mostrando_datos = false;
            dialog.cancel();

        } else {

            RequestQueue queue = Utils.getRequestQueue(this);

            // Only the query text is URI-encoded; the profile values are appended as they are.
            String url = param.URL + "/clientes?nombre_base=" + perfil.nombreBase + "&codigo_perfil=" + perfil.codigoPerfil + "&q=" + Uri.encode(q) + "&binary_img=1&size_img=256";

            // Passes the URL and the credentials from param to CustomStringRequest. Volley
            // delivers the listeners on the main thread, so they can update views directly.
            CustomStringRequest request = new CustomStringRequest(Request.Method.GET, url, param.User, param.Password, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<Cliente>>() {
                    }.getType();
                    result = gson.fromJson(response, listType);

                    setAdapter();

                    mostrando_datos = false;
                    dialog.cancel();

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // On failure the list stays empty from the earlier setAdapter call, and only a
                    // log entry is written.
                    mostrando_datos = false;
                    dialog.cancel();
                    Log.e("REST","error:" + error.getMessage());
                }

            });

            // Queues the request asynchronously, so mostrarDatos returns while the dialog is still
            // showing.
            queue.add(request);
        }

    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (v.getId()==R.id.lvGrid) {

            // The caption array is read at indexes 0 to 6, so R.array.menu_cliente needs at least
            // seven entries.
            String[] menuItems = getResources().getStringArray(R.array.menu_cliente);

            // each option keeps its own caption; only the display order depends on the enabled options
            int id = 0;
            if (perfil.opcionPedido == 1) menu.add(Menu.NONE, 100, id++, menuItems[0]);
            if (perfil.opcionCotizacion == 1) menu.add(Menu.NONE, 200, id++, menuItems[1]);
            if (perfil.opcionComprobante == 1) menu.add(Menu.NONE, 300, id++,  menuItems[2]);
            if (perfil.opcionRemito == 1) menu.add(Menu.NONE, 400, id++, menuItems[3]);
            if (perfil.opcionRecibo == 1) menu.add(Menu.NONE, 500, id++,  menuItems[4]);

            // The last two entries are always added and are ordered after however many document
            // options were enabled.
            menu.add(Menu.NONE, 910, id, menuItems[5]);
            menu.add(Menu.NONE, 920, id + 1, menuItems[6]);

        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int menuItemIndex = item.getItemId();
        // The position indexes result directly, because the adapter's rows are result in order.
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;

        // Guard for a menu opened without a row position.
        if (position == -1) return true;

        switch (menuItemIndex) {
            // Cases 100 to 400 differ only in the code stored in tipo_comprobante. Each copies the
            // chosen client into pedido and uses the profile's first price list, so
            // perfil.listasPrecio must not be empty.
            case 100: {

                tipo_comprobante = "PED";
                sel_cliente = result.get(position);
                pedido.codigoCliente = sel_cliente.codigoCliente;
                pedido.nombreCliente = sel_cliente.nombreCliente;
                pedido.numeroLista = perfil.listasPrecio.get(0).numeroLista;

                Intent i = new Intent(context, PedidoActivity.class);
                startActivity(i);

            }
            break;
            case 200: {

                tipo_comprobante = "COT";
                sel_cliente = result.get(position);
                pedido.codigoCliente = sel_cliente.codigoCliente;
                pedido.nombreCliente = sel_cliente.nombreCliente;
                pedido.numeroLista = perfil.listasPrecio.get(0).numeroLista;

                Intent i = new Intent(context, PedidoActivity.class);
                startActivity(i);
            }
            break;
            case 300: {

                tipo_comprobante = "FAC";
                sel_cliente = result.get(position);
                pedido.codigoCliente = sel_cliente.codigoCliente;
                pedido.nombreCliente = sel_cliente.nombreCliente;
                pedido.numeroLista = perfil.listasPrecio.get(0).numeroLista;

                Intent i = new Intent(context, PedidoActivity.class);
                startActivity(i);
            }
            break;
            case 400: {

                tipo_comprobante = "REM";
                sel_cliente = result.get(position);
                pedido.codigoCliente = sel_cliente.codigoCliente;
                pedido.nombreCliente = sel_cliente.nombreCliente;
                pedido.numeroLista = perfil.listasPrecio.get(0).numeroLista;

                Intent i = new Intent(context, PedidoActivity.class);
                startActivity(i);
            }
            break;
            case 500: {

                // JSONObject.put declares a checked JSONException, hence the try block.
                try {

                    JSONObject jp = new JSONObject();
                    jp.put("cod_client",result.get(position).codigoCliente);
                    jp.put("razon_soci",result.get(position).nombreCliente);
                    jp.put("domicilio",result.get(position).domicilio);

                    Intent intent = new Intent(getApplicationContext(), CobranzaActivity.class);
                    // The client data reaches CobranzaActivity as one JSON string under the JSON
                    // extra, not through sel_cliente.
                    intent.putExtra("JSON", jp.toString());
                    startActivityForResult(intent, 57616);

                } catch (Exception e) {
                }

            } break;
            // No extras are attached here; only the shared sel_cliente is set before GMapsActivity
            // starts.
            case 910:

                sel_cliente = result.get(position);
                Intent intent = new Intent(this, GMapsActivity.class);
                startActivityForResult(intent, 57632);

            break;
            case 920: {

                sel_cliente = result.get(position);

                Intent i = new Intent(context, ClienteInfoActivity.class);
                startActivity(i);

            } break;

            default:
                break;
        }

        // Returns true for every item, including unknown ids, so the menu event is always
        // consumed.
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Uses the same item ids as the context menu so that dic_opt can translate them later.
        int id = 0;

        if (perfil.opcionPedido == 1) menu.add(Menu.NONE, 100, id++, "Pedido a Cliente Ocacional");
        if (perfil.opcionCotizacion == 1) menu.add(Menu.NONE, 200, id++, "Cotización a Cliente Ocacional");
        if (perfil.opcionComprobante == 1) menu.add(Menu.NONE, 300, id, "Factura a Cliente Ocacional");

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuItemIndex = item.getItemId();

        // Any options item opens the dialog, whatever its id; the id is kept for comprobanteOCA.
        sel_opt = menuItemIndex;

        dlgClienteOcacional();

        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Builds and shows a modal form for a client that is not in the list. The spinners are filled
     * from perfil collections as caption/code pairs. On accept the fields are validated, a Cliente
     * with code 000000 is stored in sel_cliente, and message 6000 is posted to handler.
     */
    public void dlgClienteOcacional () {


        LayoutInflater li = LayoutInflater.from(context);
        View viewItem = li.inflate(R.layout.cliente_oca, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(viewItem);
        alertDialogBuilder.setCancelable(false);

        final AlertDialog alertDialog = alertDialogBuilder.create();

        final Spinner cboProvincia = (Spinner) viewItem.findViewById(R.id.cboProvincia);
        // Each row pairs a caption with its code as a string; the code is read back from the
        // selected item's key on accept.
        String[][] provincias = new String[perfil.provincias.size()][2];
        for (int i = 0; i < perfil.provincias.size(); i++) {
            provincias[i][0] = perfil.provincias.get(i).descProvincia;
            provincias[i][1] = "" + perfil.provincias.get(i).codigoProvincia;
        }
        Utils.fillSpinner(cboProvincia, provincias);

        final Spinner cboZona = (Spinner) viewItem.findViewById(R.id.cboZona);
        String[][] zonas = new String[perfil.zonas.size()][2];
        for (int i = 0; i < perfil.zonas.size(); i++) {
            zonas[i][0] = perfil.zonas.get(i).descZona;
            zonas[i][1] = "" + perfil.zonas.get(i).codigoZona;
        }
        Utils.fillSpinner(cboZona, zonas);

        final Spinner cboTipoDoc = (Spinner) viewItem.findViewById(R.id.cboTipoDoc);
        // Fixed document types; when read back, the key string is converted to a number with
        // getInt.
        String[][] tipo_documento = {
                {"CUIT","80"},
                {"CUIL","86"},
                {"Extranjero","88"},
                {"LE","89"},
                {"LC","90"},
                {"Pasaporte","94"},
                {"DNI","96"},
                {"Cons. Final","99"},
        };
        Utils.fillSpinner(cboTipoDoc, tipo_documento);

        final  Spinner cboCategoriaIVA = (Spinner) viewItem.findViewById(R.id.cboCategoriaIVA);
        String[][] categoriasIva = new String[perfil.categoriasIva.size()][2];
        for (int i=0; i<perfil.categoriasIva.size(); i++) {
            categoriasIva[i][0] = perfil.categoriasIva.get(i).descCategoriaIva;
            categoriasIva[i][1] = "" + perfil.categoriasIva.get(i).codigoCategoriaIva;
        }
        Utils.fillSpinner(cboCategoriaIVA, categoriasIva);


        final EditText edNombre = (EditText) viewItem.findViewById(R.id.edNombre);
        edNombre.setText("");

        final EditText edDomicilio = (EditText) viewItem.findViewById(R.id.edDomicilio);
        edDomicilio.setText("");

        final EditText edCPostal = (EditText) viewItem.findViewById(R.id.edCPostal);
        edCPostal.setText("");

        final EditText edLocalidad = (EditText) viewItem.findViewById(R.id.edLocalidad);
        edLocalidad.setText("");

        final EditText edCUIT = (EditText) viewItem.findViewById(R.id.edCUIT);
        edCUIT.setText("");

        final EditText edEmail = (EditText) viewItem.findViewById(R.id.edEmail);
        edEmail.setText("");

        final EditText edTelefono = (EditText) viewItem.findViewById(R.id.edTelefono);
        edTelefono.setText("");



        Button btnAceptar = (Button) viewItem.findViewById(R.id.accept)    ;
        Button btnCancelar = (Button) viewItem.findViewById(R.id.cancel)    ;

        btnAceptar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String cuit = edCUIT.getText().toString().trim();
                String nombre = edNombre.getText().toString().trim();
                String domicilio = edDomicilio.getText().toString().trim();

                // Name, address and document are required and checked in that order. The first
                // empty one shows a message and leaves the dialog open.
                if (nombre.equals("")) {
                    showMessage(context, "Nombre inválido");
                    return;
                }

                if (domicilio.equals("")) {
                    showMessage(context, "Domicilio inválido");
                    return;
                }

                if (cuit.equals("")) {
                    showMessage(context, "CUIT/Documento inválido");
                    return;
                }

                sel_cliente = new Cliente();
                // Fixed code for every client entered here, because it does not come from the
                // search results.
                sel_cliente.codigoCliente = "000000";
                sel_cliente.nombreCliente = nombre;
                sel_cliente.domicilio =  domicilio;
                sel_cliente.codigoPostal = edCPostal.getText().toString();
                sel_cliente.localidad = edLocalidad.getText().toString();
                sel_cliente.cuit = cuit;
                sel_cliente.eMail = edEmail.getText().toString();
                sel_cliente.telefono1 = edTelefono.getText().toString();
                sel_cliente.codigoProvincia = ((RegSpinner)cboProvincia.getSelectedItem()).key;
                sel_cliente.tipoDocumento = getInt(((RegSpinner)cboTipoDoc.getSelectedItem()).key);
                sel_cliente.codigoCategoriaIva  = ((RegSpinner)cboCategoriaIVA.getSelectedItem()).key;
                // The IVA key is written to both fields; the adapter's detail text shows
                // codCategoriaIva.
                sel_cliente.codCategoriaIva  = ((RegSpinner)cboCategoriaIVA.getSelectedItem()).key;
                sel_cliente.codigoZona = ((RegSpinner)cboZona.getSelectedItem()).key;

                // The message is only queued, so dismiss runs first and comprobanteOCA starts
                // PedidoActivity on a later pass of the main looper.
                handler.sendEmptyMessage(6000);

                alertDialog.dismiss();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // finalmente mostramos el alertDialog
        alertDialog.show();

    }
    /**
     * Created while the activity is constructed on the main thread, so messages are handled there.
     * Only message 6000 triggers any work; other messages are consumed and ignored.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 6000) {
                comprobanteOCA();
            }
            return true;
        }
    });
    /**
     * Follows the same steps as context-menu cases 100 to 400. Here the code comes from dic_opt
     * using sel_opt (sel_opt 200 gives COT), and sel_cliente is the client built in the dialog.
     */
    public void comprobanteOCA () {

        tipo_comprobante = dic_opt.get(sel_opt);

        pedido.codigoCliente = sel_cliente.codigoCliente;
        pedido.nombreCliente = sel_cliente.nombreCliente;
        pedido.numeroLista = perfil.listasPrecio.get(0).numeroLista;

        Intent i = new Intent(context, PedidoActivity.class);
        startActivity(i);

    }

}
