/*
 * Lets the user search the server's documents by date range, document type, user and customer
 * text, list them, and act on one of them. onCreate fills the filters from the static
 * MainActivity.perfil and MainActivity.param. The search button calls mostrarDatos, which sends a
 * GET through Volley. Its reply is parsed into result and shown through setGrilla and calculo. A
 * long press on a row opens a context menu, and the item's index picks getPDF, getTYP or getEmail
 * for that row's type, talonario and number. result is the list the grid was built from, and the
 * context menu reads the same list by row position.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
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
import java.util.List;

import org.json.JSONObject;

public class PedidoConsultaActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener{
    EditText edBuscar,edFechaDesde,edFechaHasta;
    Button btnBuscar;
    Spinner cboTipoComp,cboImpresoraIP,cboUsuario;
    TextView etReg,etTotal;

    ListView lvGrilla;
    PedidoConsultaCustomAdapter selectedAdapter;

    /**
     * Documents of the latest search, replaced by each search and read by position in
     * onContextItemSelected, so its order must match the grid rows.
     */
    List<Pedido> result;

    /**
     * Guard flag checked by mostrarDatos: set while a search is in flight, until its response or
     * error arrives, so a second tap starts no second request.
     */
    boolean mostrando_datos=false;
    /**
     * Set to the activity at the end of onCreate; the adapters and the response callbacks use it
     * to inflate rows and show messages.
     */
    Context context=null;

    /**
     * Builds the filter widgets from the logged-in profile: both dates default to today, and taps
     * on the date fields are routed to onClick, which opens a date picker.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedido_consulta);
        Utils.setActivityTitle(this,"Consulta Comprobantes");

        btnBuscar=(Button)findViewById(R.id.btnBuscar);
        edBuscar=(EditText)findViewById(R.id.edBuscar);

        edFechaDesde=(EditText)findViewById(R.id.edFechaDesde);
        edFechaDesde.setOnClickListener(this);
        edFechaHasta=(EditText)findViewById(R.id.edFechaHasta);
        edFechaHasta.setOnClickListener(this);

        etReg = (TextView) findViewById(R.id.etReg);
        etTotal = (TextView) findViewById(R.id.etTotal);
        cboTipoComp= (Spinner) findViewById(R.id.cboTipoComp);

        edFechaDesde.setText(Utils.getCurrentDate());
        edFechaHasta.setText(Utils.getCurrentDate());

        // A document type is offered only when its profile option equals 1, and each entry pairs a
        // label with the code later sent as tipo_comprobante; with every option off the spinner
        // stays empty and mostrarDatos refuses to search.
        List<String[]> tipos= new ArrayList<String[]>();
        if (MainActivity.perfil.opcionPedido==1)
            tipos.add(new String[]{"Pedido","PED"});
        if (MainActivity.perfil.opcionCotizacion==1)
            tipos.add(new String[]{"Cotización","COT"});
        if (MainActivity.perfil.opcionComprobante==1)
            tipos.add(new String[]{"Factura","FAC"});
        if (MainActivity.perfil.opcionRemito==1)
            tipos.add(new String[]{"Remito","REM"});
        if (MainActivity.perfil.opcionRecibo==1)
            tipos.add(new String[]{"Recibo","REC"});
        Utils.fillSpinner(cboTipoComp,tipos);

        cboImpresoraIP= (Spinner) findViewById(R.id.cboImpresoraIP);
        // Each printer row carries its list index as text; getTYP parses it back with Utils.getInt
        // to pick the IdImpresoraIP from the same impresoras_ip list, so that list must keep its
        // order while this screen is open.
        if (MainActivity.perfil.impresoras_ip!=null){
            String[][] combo_items = new String[MainActivity.perfil.impresoras_ip.size()][2];
            for (int i=0;i<MainActivity.perfil.impresoras_ip.size();i++){
                combo_items[i][0]=MainActivity.perfil.impresoras_ip.get(i).Descripcion;
                combo_items[i][1]=i+"";
            }
            Utils.fillSpinner(cboImpresoraIP,combo_items);
        }

        cboUsuario= (Spinner) findViewById(R.id.cboUsuario);
        cboUsuario.setEnabled(true);
        if (MainActivity.perfil.usuarios!=null){
            String[][] combo_items = new String[MainActivity.perfil.usuarios.size()+1][2];
            combo_items[0][0]="";
            combo_items[0][1]="<todos>";
            for (int i=0;i<MainActivity.perfil.usuarios.size();i++){
                combo_items[i+1][0]=MainActivity.perfil.usuarios.get(i).NombreUsuario;
                combo_items[i+1][1]=MainActivity.perfil.usuarios.get(i).CodigoUsuario;
            }
            Utils.fillSpinner(cboUsuario,combo_items);

            Utils.setSpinner(cboUsuario,MainActivity.param.User);

        }else{
            cboUsuario.setEnabled(false);
        }

        btnBuscar.setOnClickListener(this);

        lvGrilla=(ListView)findViewById(R.id.lvGrid);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lvGrilla);

        context=this;

    }

    /**
     * Both checks run in turn; the picker writes its date into whichever date EditText was tapped.
     */
    @Override
    public void onClick(View v) {
        if(v==btnBuscar){
            mostrarDatos();
        }
        if( v == edFechaDesde || v == edFechaHasta ){
            Utils.showDatePickerDialog(getSupportFragmentManager(),(EditText)v);
        }
    }

    /**
     * onStart, onResume and onDestroy only call the superclass; the screen's state lives in the
     * fields alone.
     */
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

    /**
     * Sums the total of every document in result and writes the count and the sum to the footer;
     * for totals 100.50 and 49.50 it shows "Comprobantes: 2" and 150 formatted with two decimals
     * by Utils.FormatoMoneda.
     */
    public void calculo(){
        double total=0;

        if (result!=null){
            for (int i=0;i<result.size();i++){
                total=total+result.get(i).total;
            }
        }

        etReg.setText("Comprobantes: "+result.size());
        etTotal.setText("Total: "+Utils.FormatoMoneda(total,2));
    }

    /**
     * A new adapter is built on each call over the list result references at that moment, and the
     * footer is recalculated to match it.
     */
    private void setGrilla(){
        selectedAdapter = new PedidoConsultaCustomAdapter(context,result);
        lvGrilla.setAdapter(selectedAdapter);
        calculo();
    }

    /**
     * Reads the filters, empties the grid and queues the search; the reply arrives later in the
     * response listener, which replaces result and redraws. The keyboard is hidden first so the
     * grid is visible.
     */
    public void mostrarDatos() {
        Utils.hideKeyboardFrom(this);

        // With no document type enabled in the profile there is nothing to search for.
        if (mostrando_datos || cboTipoComp.getSelectedItem() == null)
            return;

        // Set before the request is built; the response and error listeners both clear it.
        mostrando_datos=true;

        String texto=edBuscar.getText().toString().trim();
        String fecha_desde=edFechaDesde.getText().toString();
        String fecha_hasta=edFechaHasta.getText().toString();
        // The key of the selected type row is the code sent to the server, such as PED or FAC.
        String tipo_comprobante=((RegSpinner) cboTipoComp.getSelectedItem()).key;

        // usuario is null when the spinner has no rows, which happens when the profile has no user
        // list.
        RegSpinner usuario=(RegSpinner) cboUsuario.getSelectedItem();
        String usuario_ingreso;
        if(usuario!=null){
            usuario_ingreso=usuario.key;
        }else {
            usuario_ingreso = "";
        }
        if(usuario_ingreso.equals("<todos>")){
            usuario_ingreso="";
        }

        etReg.setText("");
        etTotal.setText("");

        // An empty list is installed before the request so rows from the previous search disappear
        // at once, and calculo then shows a count of 0.
        result=new ArrayList<>();
        setGrilla();

        RequestQueue queue = Utils.getRequestQueue(this);
        // Only the customer text goes through Uri.encode; the dates, type code and user code are
        // appended as they are.
        String url = MainActivity.param.URL+"/consulta_comprobantes" +
                "?nombre_base=" + MainActivity.perfil.nombreBase +
                "&codigo_perfil=" + MainActivity.perfil.codigoPerfil +
                "&fecha_desde=" + fecha_desde +
                "&fecha_hasta=" + fecha_hasta +
                "&tipo_comprobante=" + tipo_comprobante +
                "&texto_cliente=" + Uri.encode(texto) +
                "&usuario_ingreso=" + usuario_ingreso;
        // Request a string response from the provided URL.
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.GET,url,MainActivity.param.User,MainActivity.param.Password,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Cleared before parsing, so a new search can start even if the reply
                        // cannot be parsed.
                        mostrando_datos=false;
                        Gson gson = new Gson();
                        Type resultType = new TypeToken<List<Pedido>>() {}.getType();
                        // Gson maps the JSON array onto Pedido objects; an empty body yields null,
                        // and then the grid keeps the empty list installed before the request.
                        result = gson.fromJson(response, resultType);

                        if (result != null) {
                            setGrilla();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the grid stays empty and the user is told.
                Log.e("REST", "error "+error.getMessage());
                Utils.showMessage(context, "Error al buscar comprobantes");
                mostrando_datos=false;
            }
        });

        // The call returns right after queueing; the listeners run when the server answers.
        queue.add(stringRequest);
    }

    /**
     * Asks the server to email the PDF of one document, identified by type, talonario and number.
     * Any successful reply shows the confirmation because the body is never read, and a failed
     * request is only logged, with no message to the user.
     */
    public void getEmail(String tipo_comprobante,int talonario,String numero_comprobante) {
        RequestQueue queue = Utils.getRequestQueue(this);
        String url = MainActivity.param.URL+"/pdf_email" +
                "?nombre_base=" + MainActivity.perfil.nombreBase +
                "&codigo_perfil=" + MainActivity.perfil.codigoPerfil +
                "&tipo_comprobante=" + tipo_comprobante +
                "&talonario=" + talonario +
                "&numero_comprobante=" + numero_comprobante;

        // Request a string response from the provided URL.
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.GET,url,MainActivity.param.User,MainActivity.param.Password,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Utils.showMessage(context,"Se envio correctamente por email el comprobante");

                        }
                        catch (Exception e){
                            Log.e("REST", "error 2:"+e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("REST", "error "+error.getMessage());
            }
        });

        queue.add(stringRequest);

    }

    /**
     * Fetches one document as JSON and saves its pdf field through Utils.writeToSDFile. The file
     * name comes from the reply rather than the arguments: tipo_comprobante FAC and
     * numero_comprobante " 123" give FAC_123.pdf, only the number being trimmed.
     */
    public void getPDF(String tipo_comprobante,int talonario,String numero_comprobante) {
        RequestQueue queue = Utils.getRequestQueue(this);
        String url = MainActivity.param.URL+"/pdf_comprobante" +
                "?nombre_base=" + MainActivity.perfil.nombreBase +
                "&codigo_perfil=" + MainActivity.perfil.codigoPerfil +
                "&tipo_comprobante=" + tipo_comprobante +
                "&talonario=" + talonario +
                "&numero_comprobante=" + numero_comprobante;

        // Request a string response from the provided URL.
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.GET,url,MainActivity.param.User,MainActivity.param.Password,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jResponse = new JSONObject(response);

                            String file_name = jResponse.getString("tipo_comprobante")+"_"+jResponse.getString("numero_comprobante").trim()+".pdf";

                            Utils.writeToSDFile(context,jResponse.getString("pdf"),file_name);

                        }
                        catch (Exception e){
                            // A missing key, malformed JSON or a failed write all end here and
                            // reach the user as the same message.
                            Log.e("REST", "error 2:"+e.getMessage());
                            Utils.showMessage(context, "Error al grabar el PDF");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("REST", "error "+error.getMessage());
            }
        });

        queue.add(stringRequest);

    }

    /**
     * Requests the typ text of one document and, when the settings allow it, sends it to the
     * Bluetooth printer held in MainActivity.printer_bt; request errors are only logged.
     */
    public void getTYP(String tipo_comprobante,int talonario,String numero_comprobante) {
        RequestQueue queue = Utils.getRequestQueue(this);
        String url = MainActivity.param.URL+"/typ_comprobante" +
                "?nombre_base=" + MainActivity.perfil.nombreBase +
                "&codigo_perfil=" + MainActivity.perfil.codigoPerfil +
                "&tipo_comprobante=" + tipo_comprobante +
                "&talonario=" + talonario +
                "&numero_comprobante=" + numero_comprobante;

        // The chosen network printer is added only when the profile lists printers and the spinner
        // key parses to an index of 0 or more; otherwise no id_impresora_ip is sent.
        if (MainActivity.perfil.impresoras_ip!=null) {

            int i = Utils.getInt(((RegSpinner) cboImpresoraIP.getSelectedItem()).key);
            if (i>=0) {
                url = url + "&id_impresora_ip=" + MainActivity.perfil.impresoras_ip.get(i).IdImpresoraIP;
            }
        }

        // Request a string response from the provided URL.
        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.GET,url,MainActivity.param.User,MainActivity.param.Password,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("REST", "response: "+response);

                        try {
                            JSONObject jResponse = new JSONObject(response);

                            // Printing needs all three: a non-empty typ, PrinterBT equal to "1"
                            // and a connected printer; if any check fails the reply is dropped
                            // without a message. copias_typ is passed to print as the number of
                            // copies.
                            if (!jResponse.getString("typ").equals("")) {
                                if (MainActivity.param.PrinterBT.equals("1")) {
                                    if (MainActivity.printer_bt.isConnected()){
                                        MainActivity.printer_bt.print(jResponse.getString("typ"),jResponse.getInt("copias_typ"));
                                    }
                                }
                            }

                        }
                        catch (Exception e){
                            Log.e("REST", "error 2:"+e.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("REST", "error "+error.getMessage());
            }
        });

        queue.add(stringRequest);

    }

    /**
     * Each entry of menu_consulta_pedido gets its array index as item id, and
     * onContextItemSelected maps ids 0, 1 and 2 to PDF, typ printing and email, so the array order
     * must stay in step with that switch.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if (v.getId() == R.id.lvGrid) {
            menu.setHeaderTitle("Opciones");
            String[] menuItems = getResources().getStringArray(R.array.menu_consulta_pedido);
            for (int i = 0; i<menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);

            }
        }
    }


    /**
     * Finds the long-pressed row in result by its list position and runs the chosen action for it;
     * ids beyond 2 do nothing, and true is returned for every item so the menu event counts as
     * handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        int menuItemIndex = item.getItemId();

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int listPosition = info.position;

        if (listPosition!=-1) {
            switch (menuItemIndex) {
                case 0:
                    getPDF(result.get(listPosition).tipoComprobante, result.get(listPosition).talonario, result.get(listPosition).numeroComprobante);
                    break;
                case 1:
                    getTYP(result.get(listPosition).tipoComprobante, result.get(listPosition).talonario, result.get(listPosition).numeroComprobante);
                    break;
                case 2:
                    getEmail(result.get(listPosition).tipoComprobante, result.get(listPosition).talonario, result.get(listPosition).numeroComprobante);
                    break;
            }
        }

        return true;
    }


    /**
     * Selection callbacks do no work; the filters are read only when a search starts.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
