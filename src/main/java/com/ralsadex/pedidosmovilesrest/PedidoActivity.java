/*
 * Builds one commercial document across three swiped pages: header choices, item lines, and
 * legends with payment entries. MainActivity.tipo_comprobante picks the kind: order, quotation,
 * invoice or delivery note. Item lines live in the shared MainActivity.detalle_pedido list and the
 * header in MainActivity.pedido, and nearly every edit ends in calculo(), which recomputes the
 * totals and refreshes both lists. Saving goes from onOptionsItemSelected, through getFirma when
 * the profile demands a signature, to grabarDatos, which validates, fills the shared pedido and
 * posts it as JSON with Volley. Network replies and signature results come back as codes to the
 * handler, which reports, saves the PDF or prints, and then resets the screen.
 */
package com.ralsadex.pedidosmovilesrest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralsadex.pedidosmovilesrest.barcode.BarcodeCaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity-level OnItemSelectedListener methods have empty bodies. Each spinner that must
 * react (deposit, price list, account, cheque type) gets its own anonymous listener instead.
 */
public class PedidoActivity
        extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Held as a field so the anonymous listeners and the handler can build dialogs, toasts and
     * intents against this activity.
     */
    final Context context = this;
    private ScrollView page1;
    private RelativeLayout page2;
    private LinearLayout page3;
    private ViewPager viewPager;
    EditText edFecha;
    Spinner cboTalonario,cboCondVta,cboDeposito, cboTransporte,cboVendedor,cboListaPrecio,cboImpresoraIP;
    EditText l1,l2,l3,l4,l5;
    ImageButton btnAddA;
    Button btnComprobantePdte;
    TextView etNombre, etCantidad, etTotal;
    TextView etTotalValores,etDiferencia;
    LinearLayout pnTotalValores,pnValores,pnDiferencia;
    ProgressDialog dialog;
    ListView lvGrilla,lista_valores;
    Pedido respPedido;
    PedidoCustomAdapter selectedAdapter;
    CobranzaValoresAdapter valoresAdapter;
    List<Valor> valores;
    Button btnAddValor;
    /**
     * Sum of the importe of every entry in valores, recomputed by calculo and compared with total
     * before a cash invoice can be saved.
     */
    private double total_valores = 0;
    /**
     * Document total and total quantity, both reset and rebuilt on each calculo call; grabarDatos
     * copies total into the pedido.
     */
    double total=0;
    double cantidad=0;
    /**
     * Five legend strings. iniciarPantalla loads them from the profile defaults, and grabarDatos
     * overwrites them from fields l1 to l5 just before sending.
     */
    String[] leyenda = new String[5];
    /**
     * Bytes returned by the signature drawing view. getFirma resets it to null. When set, it is
     * sent Base64-encoded in the pedido and also handed to the Bluetooth printer.
     */
    byte[] firma =null;
    /**
     * Both maps are keyed by the document type codes PED, COT, FAC and REM and filled in onCreate:
     * dic_titulo supplies screen and message titles, dic_url the POST path.
     */
    Map<String,String> dic_titulo = new HashMap<>();
    Map<String,String> dic_url = new HashMap<>();
    /**
     * Static and public, these hold the header and detail endpoints that onClick sets right before
     * the pending-document screen starts.
     */
    public static String endpoint_enc="";
    public static String endpoint_det="";
    /**
     * True from the moment a valid save is sent until the handler sees an error, or until
     * iniciarPantalla runs after a success; while true, further save requests are ignored.
     */
    boolean grabando_datos = false;
    /**
     * Error text shown by the handler for code 3010; it starts as a generic message and may be
     * replaced by the server's parsed error list.
     */
    String msg_error = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, since the first page starts with
        // spinners and a date field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_pedido);

        // The path is appended to the server URL in grabarDatos; for example, tipo FAC posts to
        // /comprobante and PED to /pedido.
        dic_url.put("PED","/pedido"); dic_url.put("COT","/cotiza"); dic_url.put("FAC","/comprobante"); dic_url.put("REM","/remito");
        dic_titulo.put("PED","Pedido");dic_titulo.put("COT","Cotización");dic_titulo.put("FAC","Factura");dic_titulo.put("REM","Remito"); 
        Utils.setActivityTitle(this,dic_titulo.get(MainActivity.tipo_comprobante));
        etNombre      = (TextView) findViewById(R.id.etNombre);
        etCantidad    = (TextView) findViewById(R.id.etCantidad);
        etTotal       = (TextView) findViewById(R.id.etTotal);
        pnTotalValores = (LinearLayout) findViewById(R.id.pnTotalValores);
            // The values total and the difference rows are visible only for invoices (FAC), the
            // one type that can carry payment entries.
            pnTotalValores.setVisibility(MainActivity.tipo_comprobante.equals("FAC") ? View.VISIBLE : View.GONE);
        etTotalValores = (TextView) findViewById(R.id.etTotalValores);
        pnDiferencia = (LinearLayout) findViewById(R.id.pnDiferencia);
             pnDiferencia.setVisibility(MainActivity.tipo_comprobante.equals("FAC") ? View.VISIBLE : View.GONE);
        etDiferencia = (TextView) findViewById(R.id.etDiferencia);
        ///paginas
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The three pages are inflated once, without a parent; the pager adapter hands back these
        // same view objects rather than creating new ones.
        page1 = (ScrollView) mInflater.inflate(R.layout.pedido_datos, null);
        page2 = (RelativeLayout) mInflater.inflate(R.layout.pedido_detalle, null);
        page3 = (LinearLayout) mInflater.inflate(R.layout.pedido_leyendas, null);
        edFecha = (EditText) page1.findViewById(R.id.edFecha);
        edFecha.setOnClickListener(this);
        cboTalonario = (Spinner)page1.findViewById(R.id.cboTalonario);
        // The array is sized to the whole talonario list, but only rows whose trimmed
        // tipoComprobante equals the current document type are filled, with the description shown
        // and the talonario number as key.
        if (MainActivity.perfil.talonarios!=null){
            String[][] datos = new String[MainActivity.perfil.talonarios.size()][2];
            for (int i = 0; i < MainActivity.perfil.talonarios.size(); i++)
                if (MainActivity.perfil.talonarios.get(i).tipoComprobante.trim().equals(MainActivity.tipo_comprobante)){
                    datos[i][0] = MainActivity.perfil.talonarios.get(i).descTalonario;datos[i][1] = ""+MainActivity.perfil.talonarios.get(i).talonario;
                }
            Utils.fillSpinner(cboTalonario,datos);}
        cboCondVta = (Spinner)page1.findViewById(R.id.cboCondVta);
        if (MainActivity.perfil.condicionesVenta != null){
            String[][] datos = new String[MainActivity.perfil.condicionesVenta.size()][2];
            for (int i = 0; i < MainActivity.perfil.condicionesVenta.size(); i++){
                datos[i][0] = MainActivity.perfil.condicionesVenta.get(i).descCondicion;datos[i][1] = ""+MainActivity.perfil.condicionesVenta.get(i).codigoCondicion;
            }
            Utils.fillSpinner(cboCondVta,datos);}
        cboTransporte = (Spinner)page1.findViewById(R.id.cboTransporte);
        if (MainActivity.perfil.transportes != null){
            String[][] datos = new String[MainActivity.perfil.transportes.size()][2];
            for (int i = 0; i < MainActivity.perfil.transportes.size(); i++){
                datos[i][0] = MainActivity.perfil.transportes.get(i).descTransporte;datos[i][1] = ""+MainActivity.perfil.transportes.get(i).codigoTransporte;
            }
            Utils.fillSpinner(cboTransporte,datos);}
        cboDeposito = (Spinner)page1.findViewById(R.id.cboDeposito);
        if (MainActivity.perfil.depositos!=null){
            String[][] datos = new String[MainActivity.perfil.depositos.size()][2];
            for (int i = 0; i < MainActivity.perfil.depositos.size(); i++){
                datos[i][0] = MainActivity.perfil.depositos.get(i).descDeposito;datos[i][1] = ""+MainActivity.perfil.depositos.get(i).codigoDeposito;
            }
            Utils.fillSpinner(cboDeposito,datos);}

        // Selecting another deposit empties the shared item list and recalculates, so lines loaded
        // against one deposit are never kept after the deposit changes. The chosen deposit goes
        // into the shared pedido at once, so stock is checked there; selecting the one the lines
        // were loaded against, as a recreated screen does, keeps them.
        cboDeposito.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> parent, View v, int position, long id) {
                if (cboDeposito.getSelectedItem() == null){return;}
                String deposito = ((RegSpinner) cboDeposito.getSelectedItem()).key;
                if (deposito.equals(MainActivity.pedido.codigoDeposito)){return;}
                MainActivity.pedido.codigoDeposito = deposito;
                MainActivity.detalle_pedido.clear();
                calculo();
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        cboVendedor = (Spinner)page1.findViewById(R.id.cboVendedor);
        if (MainActivity.perfil.vendedores != null){
            String[][] datos = new String[MainActivity.perfil.vendedores.size()][2];
            for (int i = 0; i < MainActivity.perfil.vendedores.size(); i++){
                datos[i][0] = MainActivity.perfil.vendedores.get(i).nombreVendedor;datos[i][1] = ""+MainActivity.perfil.vendedores.get(i).codigoVendedor;
            }
            Utils.fillSpinner(cboVendedor,datos);}
        
        // The key stored for each printer is its list index as text, not an id; grabarDatos turns
        // it back into an index to read IdImpresoraIP.
        cboImpresoraIP = (Spinner) page1.findViewById(R.id.cboImpresoraIP);
        if (MainActivity.perfil.impresoras_ip != null){
            String[][] datos = new String[MainActivity.perfil.impresoras_ip.size()][2];
            for (int i = 0; i < MainActivity.perfil.impresoras_ip.size(); i++){
                datos[i][0] = MainActivity.perfil.impresoras_ip.get(i).Descripcion;datos[i][1] = ""+ i;
            }
            Utils.fillSpinner(cboImpresoraIP,datos);}
        cboListaPrecio = (Spinner)page1.findViewById(R.id.cboListaPrecio);
        if (MainActivity.perfil.listasPrecio != null){
            String[][] datos = new String[MainActivity.perfil.listasPrecio.size()][2];
            for (int i = 0; i < MainActivity.perfil.listasPrecio.size(); i++){
                datos[i][0] = MainActivity.perfil.listasPrecio.get(i).descLista;datos[i][1] = ""+MainActivity.perfil.listasPrecio.get(i).numeroLista;
            }
            Utils.fillSpinner(cboListaPrecio,datos);}

        // Writing numeroLista into the shared pedido makes later lookups such as buscarArticulo
        // request prices from the chosen list, and calculo refreshes the totals.
        cboListaPrecio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> parent, View v, int position, long id) {
                if (cboListaPrecio.getSelectedItem() == null){return;}
                MainActivity.pedido.numeroLista = Integer.parseInt(((RegSpinner)cboListaPrecio.getSelectedItem()).key);
                calculo();
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        btnComprobantePdte = (Button) page1.findViewById(R.id.btnBuscarPedidoPdte);
        btnComprobantePdte.setOnClickListener(this);
        // The pending-document button shows for FAC, REM and PED and is hidden for COT. FAC and
        // REM load a pending order, while PED loads a pending quotation.
        btnComprobantePdte.setVisibility(MainActivity.tipo_comprobante.equals("FAC") || MainActivity.tipo_comprobante.equals("REM") || MainActivity.tipo_comprobante.equals("PED") ? View.VISIBLE : View.GONE);
        btnComprobantePdte.setText(MainActivity.tipo_comprobante.equals("FAC") || MainActivity.tipo_comprobante.equals("REM") ? "Pedido Pdte." : "Cotización Pdte.");
        btnAddA = (ImageButton)  page2.findViewById(R.id.btnAddA);
        btnAddA.setOnClickListener(this);
        lvGrilla    = (ListView)  page2.findViewById(R.id.lvGridP);
        l1 = (EditText) page3.findViewById(R.id.edDlgL1);
        // Each legend hint is replaced only when the profile gives a non-empty title; otherwise
        // the layout's own hint stays.
        if (!MainActivity.perfil.tituloLeyenda1.equals(""))
            l1.setHint(MainActivity.perfil.tituloLeyenda1);
        l2 = (EditText) page3.findViewById(R.id.edDlgL2);
        if (!MainActivity.perfil.tituloLeyenda2.equals(""))
            l2.setHint(MainActivity.perfil.tituloLeyenda2);

        l3 = (EditText) page3.findViewById(R.id.edDlgL3);
        if (!MainActivity.perfil.tituloLeyenda3.equals(""))
            l3.setHint(MainActivity.perfil.tituloLeyenda3);
        l4 = (EditText) page3.findViewById(R.id.edDlgL4);
        if (!MainActivity.perfil.tituloLeyenda4.equals(""))
            l4.setHint(MainActivity.perfil.tituloLeyenda4);
        l5 = (EditText) page3.findViewById(R.id.edDlgL5);
        if (!MainActivity.perfil.tituloLeyenda5.equals(""))
            l5.setHint(MainActivity.perfil.tituloLeyenda5);
        pnValores = (LinearLayout) page3.findViewById(R.id.pnValores);

        // Payment entries are kept locally in valores, not in the shared pedido. The adapter
        // callback recalculates whenever an entry is changed inside the list.
        valores = new ArrayList<Valor>();
        valoresAdapter = new CobranzaValoresAdapter(this,valores);
        valoresAdapter.setCustomObjectListener(new CobranzaValoresAdapter.DataCustomListener() {
            public void onDataChanged() {
                calculo();
            }
        });
        lista_valores = (ListView)  page3.findViewById(R.id.listaValores);
        lista_valores.setAdapter(valoresAdapter);
        // Both lists use context menus. onCreateContextMenu tags each item with the list's view id
        // as group, which is how onContextItemSelected tells them apart.
        registerForContextMenu(lista_valores);
        btnAddValor = (Button) page3.findViewById(R.id.btnAddValor);
        btnAddValor.setOnClickListener(this);

        viewPager = (ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(new MainPageAdapter());
        // A limit of 3 keeps all pages attached. onPrepareOptionsMenu also derives the last page
        // index from this value, so it must stay equal to the page count.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            // Invalidating the menu on each page change makes onPrepareOptionsMenu re-evaluate
            // which of previous, next and save are visible.
            public void onPageSelected(int position) {invalidateOptionsMenu();}
            public void onPageScrollStateChanged(int state) {}
        });
        // A fresh document list and cleared values are created only when there is no saved state;
        // a recreated activity keeps the existing shared item list.
        iniciarPantalla(savedInstanceState == null);
    }
    @Override
    public void onClick(View v){
        // The chosen deposit key is stored in the shared pedido before the article picker opens,
        // so the pedido carries the current deposit when ArticuloActivity starts.
        if(v==btnAddA){
            MainActivity.pedido.codigoDeposito = ((RegSpinner) cboDeposito.getSelectedItem()).key;
            Intent intent = new Intent(this,ArticuloActivity.class);
            startActivityForResult(intent,1010);}
        // For FAC the pending-order endpoints are used, for REM the ones for orders still to be
        // delivered; PED opens the quotation picker instead. All three use request code 1010.
        if (v==btnComprobantePdte) {
            if (MainActivity.tipo_comprobante.equals("FAC") || MainActivity.tipo_comprobante.equals("REM")) {
                if (MainActivity.tipo_comprobante.equals("FAC")) {
                    endpoint_enc = "/pedidos_pendientes";
                    endpoint_det = "/detalle_pedido_pendiente";}
                 else {
                    endpoint_enc = "/pedidos_pendientes_remitir";
                    endpoint_det = "/detalle_pedido_pendiente_remitir";}
                Intent intent = new Intent(context, PedidoPendienteActivity.class);
                startActivityForResult(intent, 1010);} 
            else {
                Intent intent = new Intent(context, CotizacionPendienteActivity.class);
                startActivityForResult(intent, 1010);}}
        if(v==edFecha){
            Utils.showDatePickerDialog(getSupportFragmentManager(),(EditText)v);}

        if (v == btnAddValor){
            agregarValor();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {
        // Back first steps to the previous page. Only on the first page does it leave, asking for
        // confirmation when items have been loaded.
        if (viewPager.getCurrentItem() > 0)
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        else{
            if (MainActivity.detalle_pedido.size() > 0){
                new AlertDialog.Builder(this).setTitle("Mensaje").setMessage("¿Cancela edición de Comprobante?")
                        .setNegativeButton("No",null)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();}}).create().show();}
            else
               super.onBackPressed();}}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1010 covers the article picker and both pending-document pickers; all of them
        // return to a recalculation that re-reads the shared item list.
        if (requestCode == 1010){
            calculo();
        }
        // RC_BARCODE_CAPTURE comes from the barcode scanner. Only a successful result with data is
        // used, and the scanned displayValue is looked up as an article code.
        if (requestCode == ArticuloActivity.RC_BARCODE_CAPTURE)
            if (resultCode == CommonStatusCodes.SUCCESS && data != null){
                Barcode barcode = data.getParcelableExtra("Barcode");
                buscarArticulo(barcode.displayValue);
            }
    }
    /**
     * Resets the form: clears the totals and the last response, rebinds the item list, reapplies
     * the profile's editing permissions and defaults, recalculates and returns to page one. With
     * start true it also replaces the shared item list and clears the payment entries.
     */
    public void iniciarPantalla(boolean start){
        grabando_datos = false;
        etCantidad.setText("");
        etTotal.setText("");
        etTotalValores.setText("");
        etDiferencia.setText("");
        respPedido = null;

        if (start){
            MainActivity.detalle_pedido = new ArrayList<Detalle>();
            valores.clear();
        }
        // The adapter is rebuilt over whatever list MainActivity.detalle_pedido now refers to,
        // because start may have just replaced that list object.
        selectedAdapter = new PedidoCustomAdapter(this, MainActivity.detalle_pedido);
        lvGrilla.setAdapter(selectedAdapter);
        registerForContextMenu(lvGrilla);

        leyenda[0] = MainActivity.perfil.leyenda1;leyenda[1] = MainActivity.perfil.leyenda2;
        leyenda[2] = MainActivity.perfil.leyenda3;leyenda[3] = MainActivity.perfil.leyenda4;
        leyenda[4] = MainActivity.perfil.leyenda5;

        // Header fields are editable only when their profile flag is "E", and focusability follows
        // the enabled state. The five legends share one flag, editaLeyenda, which is checked
        // against "S".
        edFecha.setEnabled(MainActivity.perfil.editaFecha.equals("E"));
        cboTalonario.setEnabled(MainActivity.perfil.editaTalonario.equals("E"));
        cboTalonario.setFocusable(cboTalonario.isEnabled());
        cboCondVta.setEnabled(MainActivity.perfil.editaCondicionVenta.equals("E"));
        cboCondVta.setFocusable(cboCondVta.isEnabled());
        cboTransporte.setEnabled(MainActivity.perfil.editaTransporte.equals("E"));
        cboTransporte.setFocusable(cboTransporte.isEnabled());
        cboDeposito.setEnabled(MainActivity.perfil.editaDeposito.equals("E"));
        cboDeposito.setFocusable(cboDeposito.isEnabled());
        cboListaPrecio.setEnabled(MainActivity.perfil.editaListaPrecio.equals("E"));
        cboListaPrecio.setFocusable(cboListaPrecio.isEnabled());
        cboVendedor.setEnabled(MainActivity.perfil.editaVendedor.equals("E"));
        cboVendedor.setFocusable(cboVendedor.isEnabled());
        l1.setEnabled(MainActivity.perfil.editaLeyenda.equals("S"));
        l2.setEnabled(l1.isEnabled());
        l3.setEnabled(l1.isEnabled());
        l4.setEnabled(l1.isEnabled());
        l5.setEnabled(l1.isEnabled());
        edFecha.setText(Utils.getCurrentDate());
        // Defaults are the first entry of each profile list. condicionesVenta, transportes,
        // depositos and listasPrecio must therefore each hold at least one element here, or get(0)
        // throws.
        Utils.setSpinner(cboCondVta, String.valueOf(MainActivity.perfil.condicionesVenta.get(0).codigoCondicion));
        Utils.setSpinner(cboTransporte, MainActivity.perfil.transportes.get(0).codigoTransporte);
        Utils.setSpinner(cboDeposito,MainActivity.perfil.depositos.get(0).codigoDeposito);
        Utils.setSpinner(cboListaPrecio, Integer.toString(MainActivity.perfil.listasPrecio.get(0).numeroLista));
        l1.setText(leyenda[0]);l2.setText(leyenda[1]);
        l3.setText(leyenda[2]);l4.setText(leyenda[3]);l5.setText(leyenda[4]);
        etNombre.setText(MainActivity.pedido.nombreCliente);
        calculo();
        viewPager.setCurrentItem(0);
        Utils.hideKeyboardFrom(this);
    }
    /**
     * Returns true only when the first condition with this code has contado equal to "S"; a code
     * not found in the profile yields false.
     */
    public boolean esCondicionContado(int codigoCondicion){
        for (int i=0;i<MainActivity.perfil.condicionesVenta.size();i++){
            if (MainActivity.perfil.condicionesVenta.get(i).codigoCondicion == codigoCondicion)
                return MainActivity.perfil.condicionesVenta.get(i).contado.equals("S");
        }
        return false;
    }

    /**
     * Opens a dialog to add one payment entry. The account type decides the extra data: "C" needs
     * cheque fields and "T" card coupon fields. The entry joins valores only after its checks
     * pass.
     */
    public void agregarValor(){
        LayoutInflater mInflater = LayoutInflater.from(context);
        View promptView = mInflater.inflate(R.layout.dlg_cheque, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
          alertDialogBuilder.setView(promptView);

        final LinearLayout pnBanco = (LinearLayout) promptView.findViewById(R.id.pnBanco);
        pnBanco.setVisibility(View.GONE);
        final LinearLayout pnCupon = (LinearLayout) promptView.findViewById(R.id.pnCupon);
        pnCupon.setVisibility(View.GONE);
        final Spinner cboCuenta = (Spinner)promptView.findViewById(R.id.cboCuenta);
        // The dialog is built and shown only when both cuentasFondo and bancos are non-null;
        // otherwise the method does nothing visible.
        if (MainActivity.perfil.cuentasFondo != null){
            String[][] datos = new String[MainActivity.perfil.cuentasFondo.size()][2];
            for (int i = 0; i < MainActivity.perfil.cuentasFondo.size(); i++){
                datos[i][0] = MainActivity.perfil.cuentasFondo.get(i).descCuenta;
                datos[i][1] = ""+MainActivity.perfil.cuentasFondo.get(i).codigoCuenta;}
            Utils.fillSpinner(cboCuenta,datos);

            // muestra los datos de cheque o de cupon segun el tipo de cuenta elegido
            cboCuenta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The spinner key is parsed as a float and compared with codigoCuenta. Type "C"
                // shows the bank panel, "T" shows the coupon panel, and any other type leaves both
                // hidden.
                public void onItemSelected(final AdapterView<?> parent, View v, int position, long id) {
                    if (cboCuenta.getSelectedItem() == null){return;}
                    float codigoCuenta = Float.parseFloat(((RegSpinner) cboCuenta.getSelectedItem()).key);
                    for (int i=0;i<MainActivity.perfil.cuentasFondo.size();i++){
                        if (MainActivity.perfil.cuentasFondo.get(i).codigoCuenta == codigoCuenta){
                            pnBanco.setVisibility(MainActivity.perfil.cuentasFondo.get(i).tipoCuenta.equals("C") ? View.VISIBLE : View.GONE);
                            pnCupon.setVisibility(MainActivity.perfil.cuentasFondo.get(i).tipoCuenta.equals("T") ? View.VISIBLE : View.GONE);
                            return;}
                    }
                }
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            final Spinner cboBanco = (Spinner)promptView.findViewById(R.id.cboBanco);
            if (MainActivity.perfil.bancos != null){
                String[][] datosBanco = new String[MainActivity.perfil.bancos.size()][2];
                for (int i = 0; i < MainActivity.perfil.bancos.size(); i++){
                    datosBanco[i][0] = MainActivity.perfil.bancos.get(i).descBanco;
                    datosBanco[i][1] = ""+MainActivity.perfil.bancos.get(i).codigoBanco;}
                Utils.fillSpinner(cboBanco,datosBanco);
                final Spinner cboTipo = (Spinner)promptView.findViewById(R.id.cboTipo);
                // Cheque type choices: "C" common and "D" deferred. Only "D" enables and requires
                // an emission date.
                String[][] datosTipo = new String[2][2];
                datosTipo[0][0] = "Común";    datosTipo[0][1] = "C";
                datosTipo[1][0] = "Diferido"; datosTipo[1][1] = "D";
                Utils.fillSpinner(cboTipo,datosTipo);
                final EditText edNumero = (EditText) promptView.findViewById(R.id.edNumero);
                final EditText edNombre = (EditText) promptView.findViewById(R.id.edNombre); edNombre.setText(MainActivity.pedido.nombreCliente);
                final EditText edCUIT = (EditText) promptView.findViewById(R.id.edCUIT);
                final EditText edSucursal = (EditText) promptView.findViewById(R.id.edSucursal);
                final EditText edCPostal = (EditText) promptView.findViewById(R.id.edCPostal);
                final EditText edImporte = (EditText) promptView.findViewById(R.id.edImporte);
                edImporte.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // The amount is prefilled with what is still owed. For example, total 1500 with
                // 1000 already entered gives "500.0", and an overpaid total gives "0.0".
                edImporte.setText(total - total_valores > 0 ? Double.toString(total - total_valores) : Double.toString(0));
                final EditText edVencimiento = (EditText) promptView.findViewById(R.id.edVencimiento);
                edVencimiento.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Utils.showDatePickerDialog(getSupportFragmentManager(),(EditText)view);
                    }});
                final EditText edEmision = (EditText) promptView.findViewById(R.id.edEmision);
                edEmision.setEnabled(false);
                edEmision.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Utils.showDatePickerDialog(getSupportFragmentManager(),(EditText)view);
                    }});
                // Coupon defaults are lot "0000" and one installment, and both pass the checks
                // below unless the user changes them.
                final EditText edLote = (EditText) promptView.findViewById(R.id.edLote); edLote.setText("0000");
                final EditText edCupon = (EditText) promptView.findViewById(R.id.edCupon);
                final EditText edCuotas = (EditText) promptView.findViewById(R.id.edCuotas); edCuotas.setText("1");
                final EditText edCodigoAut = (EditText) promptView.findViewById(R.id.edCodigoAut);
                cboTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(final AdapterView<?> parent, View v, int position, long id) {
                        if (cboTipo.getSelectedItem() == null){return;}
                        edEmision.setEnabled(((RegSpinner)cboTipo.getSelectedItem()).key.equals("D"));
                    }
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
                alertDialogBuilder.setCancelable(false).setPositiveButton("Hecho", null).setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();}
                        });
                final AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                // el boton se asigna despues de show() para que el dialogo no se cierre si los datos no son validos
                Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                theButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Runs after the dialog is shown, so each early return leaves the dialog
                        // open with the user's input for correction.
                        Valor item = new Valor();
                        item.codigoCuenta = Float.parseFloat(((RegSpinner) cboCuenta.getSelectedItem()).key);
                        item.descCuenta = ((RegSpinner) cboCuenta.getSelectedItem()).value;
                        item.importe = Utils.getNum(edImporte.getText().toString());
                        // A zero or negative amount is rejected before any type-specific data is
                        // read.
                        if (item.importe <= 0){return;}
                        for (int i=0;i<MainActivity.perfil.cuentasFondo.size();i++){
                            if (MainActivity.perfil.cuentasFondo.get(i).codigoCuenta == item.codigoCuenta){
                                item.tipoCuenta = MainActivity.perfil.cuentasFondo.get(i).tipoCuenta;break;}}
                        // The type comes from the profile's account list; the search stops at the
                        // first account whose code matches.
                        if (item.tipoCuenta.equals("T")){
                            Cupon cupon = new Cupon();
                            cupon.codigoCuenta = item.codigoCuenta;
                            cupon.importe = item.importe;
                            cupon.lote = edLote.getText().toString();
                            cupon.cupon = Utils.getInt(edCupon.getText().toString());
                            cupon.cuotas = Utils.getInt(edCuotas.getText().toString());
                            cupon.codigoAutorizacion = edCodigoAut.getText().toString();
                            // controles
                            if (Utils.getInt(cupon.lote) < 0 || cupon.lote.length() != 4){
                                return;}
                            if (cupon.cupon == 0){return;}
                            if (cupon.cuotas == 0){return;}

                            item.cupon = cupon;
                        }
                        // Cheque data is collected from the bank panel; the emission date is kept
                        // only for deferred cheques and is an empty string otherwise.
                        if (item.tipoCuenta.equals("C")){
                            Cheque cheque = new Cheque();
                            cheque.codigoCuenta = item.codigoCuenta;
                            cheque.importe = item.importe;
                            cheque.codigoBanco = ((RegSpinner) cboBanco.getSelectedItem()).key;
                            cheque.descBanco   = ((RegSpinner) cboBanco.getSelectedItem()).value;
                            cheque.numeroCheque = Utils.getInt(edNumero.getText().toString());
                            cheque.vencimiento = edVencimiento.getText().toString();
                            cheque.tipo = ((RegSpinner) cboTipo.getSelectedItem()).key;
                            cheque.fechaEmision = (cheque.tipo.equals("D")) ? edEmision.getText().toString() : "";
                            cheque.nombreCliente = edNombre.getText().toString();
                            cheque.cuit = edCUIT.getText().toString();
                            cheque.sucursalBanco = Utils.getInt(edSucursal.getText().toString());
                            cheque.codigoPostal = edCPostal.getText().toString();
                            //// controles
                            if (cheque.codigoBanco.equals("")){return;}
                            if (cheque.numeroCheque <= 0){return;}
                            if (!Utils.isDate(cheque.vencimiento)){return;}
                            if (cheque.tipo.equals("D")){
                                if (!Utils.isDate(cheque.fechaEmision)){return;}}

                            item.cheque = cheque;
                        }
                        // Reached only when every check for the account type passed; the entry is
                        // added, totals are refreshed, and the dialog is closed.
                        valores.add(item);
                        calculo();
                        alertDialog.dismiss();
                    }});
            }
        }
    }

    /**
     * Looks up one article by code for the current price list and hands the parsed reply to
     * controlStockNegativo. An empty code returns at once, and a network failure is only logged.
     */
    public void buscarArticulo(String codigo) {
        if (codigo.equals("")){return;}
        int numeroLista = MainActivity.pedido.numeroLista;
        RequestQueue queue = Utils.getRequestQueue(this);
        String url = MainActivity.param.URL + "/articulo?nombre_base=" + MainActivity.perfil.nombreBase + "&codigo_perfil=" + MainActivity.perfil.codigoPerfil + "&numero_lista=" + numeroLista + "&codigo=" + codigo + "&binary_img=1&size_img=48";
        CustomStringRequest stringRequest = new CustomStringRequest
                (Request.Method.GET,url, MainActivity.param.User, MainActivity.param.Password,
                        new Response.Listener<String>() {
                            public void onResponse(String response) {
                                Gson gson = new Gson();
                                final Articulo articulo = gson.fromJson(response ,Articulo.class);
                                controlStockNegativo(articulo);}},
                        new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                Log.e("REST", "error " + error.getMessage());}});
        queue.add(stringRequest);
    }

    /**
     * Stock is checked only for orders (PED); other types add the article directly, and a null
     * article (an empty reply) adds nothing. The available quantity is the stockVentas of the
     * entry matching the pedido's deposit, or 0 when no entry or stock list is there.
     */
    void controlStockNegativo(final Articulo articulo){
        if (articulo == null || !MainActivity.tipo_comprobante.equals("PED")){
            agregarArticulo(articulo);
            return;
        }

        double cantidad_deposito = 0;
        for (int i = 0; articulo.stock != null && i < articulo.stock.size(); i++){
            Stock item = articulo.stock.get(i);
            if (item.codigoDeposito.equals(MainActivity.pedido.codigoDeposito)){
                cantidad_deposito = item.stockVentas;
                break;
            }

        }
        // A scanned article always loads one unit. With stockVentas 0, the comparison 1 > 0 asks
        // for confirmation before adding; with 5 it adds silently.
        double cantidad_cargar = 1;
        if (cantidad_cargar  > cantidad_deposito){
            new AlertDialog.Builder(context).setTitle("Agregar Artículo").setMessage("No hay existencias para este artículo ¿Confirma?")
                    .setNegativeButton("No",null)
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            agregarArticulo(articulo);
                        }}).create().show();
        }else {
            agregarArticulo(articulo);
        }
    }

    /**
     * Copies the article's pricing and tax fields into a new line with quantity 1 and
     * recalculates; a null article adds nothing.
     */
    void agregarArticulo(Articulo articulo){
        if (articulo != null){
            Detalle detalle = new Detalle();
            detalle.codigoArticulo = articulo.codigoArticulo;
            detalle.descArticulo = articulo.descArticulo;detalle.adicional = articulo.adicional;
            detalle.unidadMedidaVentas = articulo.unidadMedidaVentas;detalle.precio = articulo.precio;
            detalle.equivalencia = articulo.equivalencia;
            detalle.incluyeIi = articulo.incluyeIi;
            detalle.incluyeIva = articulo.incluyeIva;
            detalle.porcentajeIi = articulo.porcentajeIi;detalle.porcentajeIva = articulo.porcentajeIva;
            detalle.porcentaje_siva = articulo.porcentaje_siva;detalle.importe_siva = articulo.importe_siva;
            detalle.dum = articulo.dum;
            detalle.equivalenciaStock2 = articulo.equivalenciaStock2;
            detalle.cantidad = 1;detalle.foto = articulo.foto;
            MainActivity.detalle_pedido.add(detalle);
            calculo();
        }}

    /**
     * The detail context-menu editors share one pattern: each needs its profile flag set to "E"
     * and ignores position -1. They open a small dialog, write the typed value into the shared
     * line and recalculate.
     */
    void editarPrecio(final int position){
        if (!MainActivity.perfil.editaPrecio.equals("E")){return;}
        if (position == -1){return;}
        LayoutInflater mInflater = LayoutInflater.from(context);
        View promptView = mInflater.inflate(R.layout.dlgcantidad, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);
        final TextView tvtitulo = (TextView) promptView.findViewById(R.id.edDlgTexto); tvtitulo.setText("Precio");
        final EditText userInput = (EditText) promptView.findViewById(R.id.edDlgCantidad);
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        userInput.setText(Double.toString(MainActivity.detalle_pedido.get(position).precio)); userInput.selectAll();
        alertDialogBuilder.setCancelable(false).setPositiveButton("Hecho", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        MainActivity.detalle_pedido.get(position).precio = Utils.getNum(userInput.getText().toString());
                        calculo();}})
                .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();}});
        AlertDialog alertDialog = alertDialogBuilder.create(); alertDialog.show();

    }

    /**
     * Writes the quantity into the shared line and recalculates. Any exception, such as an index
     * no longer in the list, is logged rather than raised.
     */
    void setCantidad(final int position,double cantidad){
        if (position == -1){return;}
        try {
            MainActivity.detalle_pedido.get(position).cantidad = cantidad;
            calculo();
        }
        catch (Exception e){
            Log.e("REST", e.getMessage());
        }
    }

    /**
     * Asks the server for the line's stock in the pedido's deposit before accepting a new
     * quantity. Requesting 5 with stockVentas 3 asks for confirmation, while 2 is set at once; a
     * null reply is only logged.
     */
    void controlCantidad(final int position,final double cantidad){
        final Detalle detalle = MainActivity.detalle_pedido.get(position);
        RequestQueue queue = Utils.getRequestQueue(this);
        String url = MainActivity.param.URL + "/stock?nombre_base=" + MainActivity.perfil.nombreBase + "&codigo_perfil=" + MainActivity.perfil.codigoPerfil + "&codigo=" + detalle.codigoArticulo + "&codigo_deposito=" + MainActivity.pedido.codigoDeposito;
        CustomStringRequest stringRequest = new CustomStringRequest
                (Request.Method.GET,url, MainActivity.param.User, MainActivity.param.Password,
                        new Response.Listener<String>() {
                            public void onResponse(String response) {
                                Gson gson = new Gson();
                                final Articulo articulo = gson.fromJson(response ,Articulo.class);
                                if (articulo != null) {
                                    double cantidad_deposito = 0;
                                    for (int i = 0; articulo.stock != null && i < articulo.stock.size(); i++){
                                        Stock item = articulo.stock.get(i);
                                        if (item.codigoDeposito.equals(MainActivity.pedido.codigoDeposito)){
                                            cantidad_deposito = item.stockVentas;
                                            break;
                                        }

                                    }

                                    if (cantidad > cantidad_deposito)
                                        new AlertDialog.Builder(context).setTitle("Agregar Artículo").setMessage("No hay existencias para este artículo ¿Confirma?")
                                                .setNegativeButton("No",null)
                                                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        setCantidad(position,cantidad);
                                                    }}).create().show();
                                    else
                                        setCantidad(position,cantidad);

                                }
                                else
                                    Log.e("REST", "ERROR ....");
                            }},
                        new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                Log.e("REST", "error " + error.getMessage());}});
        queue.add(stringRequest);
    }
    /**
     * Orders route the typed quantity through controlCantidad for the stock check; every other
     * type sets it directly.
     */
    void editarCantidad(final int position){
        if (!MainActivity.perfil.editaCantidad.equals("E")){return;}
        if (position == -1){return;}
         LayoutInflater mInflater = LayoutInflater.from(context);
         View promptView = mInflater.inflate(R.layout.dlgcantidad, null);
         AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
         alertDialogBuilder.setView(promptView);
         final EditText userInput = (EditText) promptView.findViewById(R.id.edDlgCantidad);
         userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
         userInput.setText(Double.toString(MainActivity.detalle_pedido.get(position).cantidad)); userInput.selectAll();
         alertDialogBuilder.setCancelable(false).setPositiveButton("Hecho", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // en pedidos se controla el stock antes de asignar la cantidad
                        if (!MainActivity.tipo_comprobante.equals("PED")){
                            setCantidad(position,Utils.getNum(userInput.getText().toString()));
                            return;
                        }

                        controlCantidad(position,Utils.getNum(userInput.getText().toString()));
                    }})
          .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();}});
        AlertDialog alertDialog = alertDialogBuilder.create(); alertDialog.show();
    }
    /**
     * The discount is a percentage. For example, 10 makes calculo multiply the line amount by 1 −
     * 10/100 = 0.9.
     */
    void editarDescuento(final int position){
        if (!MainActivity.perfil.editaDescuento.equals("E")){return;}
        if (position == -1){return;}
        LayoutInflater mInflater = LayoutInflater.from(context);
        View promptView = mInflater.inflate(R.layout.dlgcantidad, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);
        final TextView tvtitulo = (TextView) promptView.findViewById(R.id.edDlgTexto); tvtitulo.setText("% Descuento");
        final EditText userInput = (EditText) promptView.findViewById(R.id.edDlgCantidad);
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        userInput.setText(Double.toString(MainActivity.detalle_pedido.get(position).descuento)); userInput.selectAll();
        alertDialogBuilder.setCancelable(false).setPositiveButton("Hecho", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        MainActivity.detalle_pedido.get(position).descuento = Utils.getNum(userInput.getText().toString());
                        calculo();}})
                .setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();}});
        AlertDialog alertDialog = alertDialogBuilder.create(); alertDialog.show();
    }

    /**
     * Input is cut at 30 characters and trimmed. A blank result leaves the description unchanged.
     */
    void editarDescripcion(final int position){
        if (!MainActivity.perfil.editaDescripcion.equals("E")){return;}
        if (position == -1){return;}
        LayoutInflater mInflater = LayoutInflater.from(context);
        View promptView = mInflater.inflate(R.layout.dlgcantidad, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);
        final TextView tvtitulo = (TextView) promptView.findViewById(R.id.edDlgTexto); tvtitulo.setText("Modificar Descripción");
        final EditText userInput = (EditText) promptView.findViewById(R.id.edDlgCantidad);
        userInput.setText(MainActivity.detalle_pedido.get(position).descArticulo);
        userInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        userInput.selectAll();
        alertDialogBuilder.setCancelable(false).setPositiveButton("Hecho", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String descripcion = userInput.getText().toString().trim();
                        if (!descripcion.equals("")) {
                            MainActivity.detalle_pedido.get(position).descArticulo = descripcion;
                            calculo();}}})
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();}});
        AlertDialog alertDialog = alertDialogBuilder.create(); alertDialog.show();
    }
    /**
     * Recomputes the total, the quantity, the values total and the difference, then shows them
     * with two decimals and refreshes both lists. The item total takes two passes because each
     * line's price depends on the sum of all lines.
     */
    private void calculo() {
        total = 0;cantidad = 0;
       double monto = 0;
        double total_nodescuento = 0;
        // primera pasada: suma neta de los renglones, que se pasa a getPrecioPan en la segunda
        for (int j=0;j<MainActivity.detalle_pedido.size();j++){
            Detalle item = MainActivity.detalle_pedido.get(j);
            // Each line adds net price × quantity × (1 − discount/100). For example, net price
            // 100, quantity 2 and discount 10 give 180.
            total_nodescuento += (item.getPrecioNeto() * item.cantidad * (1.0 - item.descuento / 100.0));
        }

        for (int i=0;i<MainActivity.detalle_pedido.size();i++){
            Detalle item = MainActivity.detalle_pedido.get(i);
            // The second pass prices each line through getPrecioPan using the first pass's sum,
            // and that result is what forms total.
            monto = item.getPrecioPan(total_nodescuento) * item.cantidad * (1.0 - item.descuento / 100.0);
            total += monto;
            cantidad += item.cantidad;
        }
        // The values total is rebuilt from scratch each time, so removing an entry from valores
        // lowers it on the next call.
        total_valores = 0;
        for (int i=0;i<valores.size();i++){
            Valor item = valores.get(i);
            total_valores += item.importe;
        }
        etTotal.setText(Utils.FormatoMoneda(total,2));
        etTotalValores.setText(Utils.FormatoMoneda(total_valores,2));
        etDiferencia.setText(Utils.FormatoMoneda(total - total_valores, 2));
        etCantidad.setText(Utils.FormatoMoneda(cantidad,2));
        ((BaseAdapter)lvGrilla.getAdapter()).notifyDataSetInvalidated();

        ((BaseAdapter)lista_valores.getAdapter()).notifyDataSetInvalidated();
    }
    /**
     * Validates the form, fills the shared pedido, and posts it as JSON to the endpoint for the
     * current type. The outcome reaches the handler as code 3000 or 3010; a second call while a
     * save is pending returns at once.
     */
    private void grabarDatos(){
        if (grabando_datos){return;}
        // When the date is not editable it is reset to today, so a document left open overnight is
        // not sent with yesterday's date.
        if (!edFecha.isEnabled()){edFecha.setText(Utils.getCurrentDate());}
        String fecha = edFecha.getText().toString();
        int talonario=Utils.getInt(((RegSpinner)cboTalonario.getSelectedItem()).key);
        int condicionV=Utils.getInt(((RegSpinner)cboCondVta.getSelectedItem()).key);
        int lista = Utils.getInt(((RegSpinner)cboListaPrecio.getSelectedItem()).key);
        String transporte=((RegSpinner)cboTransporte.getSelectedItem()).key;
        String deposito=((RegSpinner)cboDeposito.getSelectedItem()).key;
        String vendedor=((RegSpinner)cboVendedor.getSelectedItem()).key;
        leyenda[0] = l1.getText().toString();leyenda[1] = l2.getText().toString();
        leyenda[2] = l3.getText().toString();leyenda[3] = l4.getText().toString();
        leyenda[4] = l5.getText().toString();
        // Checks run in order and stop at the first failure, turning to the page that needs
        // fixing: date on page 0, items on page 1, values on page 2.
        if(!Utils.isDate(fecha)){
            Utils.showMessage(this, "Fecha Inválida");viewPager.setCurrentItem(0);return;}
        if (MainActivity.detalle_pedido.size() <= 0){
            Utils.showMessage(this, "No hay artículos cargados");viewPager.setCurrentItem(1);return;}
        // A cash-sale invoice must have values whose sum matches the total to the cent before it
        // can be sent.
        if (MainActivity.tipo_comprobante.equals("FAC") && esCondicionContado(condicionV) && (Math.round(total*100) != Math.round(total_valores*100))){
            Utils.showMessage(this, "Condición Venta Contado. Faltan Valores");viewPager.setCurrentItem(2);return;}
          // The flag is set only after all validations pass, so a rejected attempt can be retried
          // at once.
          grabando_datos = true;
        // agrupa los valores cargados por cuenta de fondo
        if (MainActivity.tipo_comprobante.equals("FAC") && esCondicionContado(condicionV)){
            // Values are grouped by account code. For example, cheques of 300 and 200 on one
            // account and a 500 coupon on another give two entries: the first adds 500 and lists
            // both cheques, the second lists the coupon.
            MainActivity.pedido.valores = new ArrayList<CuentaFondo>();
            for (int j=0;j<valores.size();j++){
                Valor item = valores.get(j);
                int pos = -1;
                for (int k=0;k<MainActivity.pedido.valores.size();k++){
                    if (MainActivity.pedido.valores.get(k).codigoCuenta == item.codigoCuenta){
                        pos = k;
                        break;
                    }
                }
                if (pos == -1){
                    CuentaFondo valor = new CuentaFondo();
                    // The detail list is created according to the account type when the group is
                    // first made, and later entries of that account are appended to it.
                    if (item.tipoCuenta.equals("C"))valor.datosCheque = new ArrayList<Cheque>();
                    if (item.tipoCuenta.equals("T"))valor.datosTarjeta = new ArrayList<Cupon>();
                    MainActivity.pedido.valores.add(valor);
                    pos = MainActivity.pedido.valores.size() - 1;
                }
                CuentaFondo item_f = MainActivity.pedido.valores.get(pos);
                item_f.tipoCuenta = item.tipoCuenta;
                item_f.codigoCuenta = item.codigoCuenta;
                item_f.importe += item.importe;
                if (item_f.tipoCuenta.equals("C")) item_f.datosCheque.add(item.cheque);
                if (item_f.tipoCuenta.equals("T")) item_f.datosTarjeta.add(item.cupon);

            }
        }
       MainActivity.pedido.fecha = fecha;
       MainActivity.pedido.codigoPerfil = MainActivity.perfil.codigoPerfil;
       MainActivity.pedido.talonario = talonario;
       MainActivity.pedido.total = total;
       MainActivity.pedido.numeroLista = lista;
       MainActivity.pedido.codigoVendedor = vendedor;
       MainActivity.pedido.codigoCondicion = condicionV;
       MainActivity.pedido.codigoTransporte = transporte;
       MainActivity.pedido.codigoDeposito = deposito;
       MainActivity.pedido.leyenda1 = leyenda[0];
       MainActivity.pedido.leyenda2 = leyenda[1];
       MainActivity.pedido.leyenda3 = leyenda[2];
       MainActivity.pedido.leyenda4 = leyenda[3];
       MainActivity.pedido.leyenda5 = leyenda[4];
       MainActivity.pedido.datosCliente = MainActivity.sel_cliente;
       MainActivity.pedido.detalle = MainActivity.detalle_pedido;
       // The signature is attached only when one was captured; otherwise the pedido's firma field
       // is left as it was.
       if (firma != null)
            MainActivity.pedido.firma = Base64.encodeToString(firma,Base64.DEFAULT);

        // The selected spinner key is the printer's list index, which is mapped back to that
        // printer's IdImpresoraIP.
        if (MainActivity.perfil.impresoras_ip != null){
            int indice_impresora = Utils.getInt(((RegSpinner)cboImpresoraIP.getSelectedItem()).key);
            if (indice_impresora >= 0)
            MainActivity.pedido.id_impresora_ip = MainActivity.perfil.impresoras_ip.get(indice_impresora).IdImpresoraIP;
        }

        RequestQueue queue = Utils.getRequestQueue(this);
        // The query carries the database name, the device id from param.getUUID() and the token
        // from MainActivity.getToken().
        String url = MainActivity.param.URL + dic_url.get(MainActivity.tipo_comprobante)
                   + "?nombre_base=" +MainActivity.perfil.nombreBase
                               + "&id=" + MainActivity.param.getUUID()
                               + "&cipher_text=" + MainActivity.getToken();
        GsonBuilder builder = new GsonBuilder();
        // Only fields marked with @Expose are serialized, so pedido fields without the annotation
        // stay out of the body.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.setPrettyPrinting().create();
        String jsonBody = gson.toJson(MainActivity.pedido);
        Log.e("REST", jsonBody);

        // The progress dialog cannot be cancelled by the user; both response paths close it and
        // then notify the handler.
        dialog=new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Grabando "+dic_titulo.get(MainActivity.tipo_comprobante));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setProgress(0);dialog.setMax(0);
        dialog.show();
       CustomStringRequest stringRequest = new CustomStringRequest
                (Request.Method.POST,url, MainActivity.param.User, MainActivity.param.Password,jsonBody,
                        new Response.Listener<String>() {
                            public void onResponse(String response) {
                                Gson gson = new Gson();
                                // The reply is parsed into respPedido before code 3000 is sent,
                                // because the handler reads the document number, PDF and print
                                // data from it.
                                respPedido = gson.fromJson(response ,Pedido.class);
                                dialog.cancel();
                                handler.sendEmptyMessage(3000);
                            }},
                        new Response.ErrorListener() {
                            public void onErrorResponse(VolleyError error) {
                                // The generic message stays unless the error body parses as an
                                // ErrorResponse; parse failures are swallowed so that code 3010 is
                                // still sent.
                                msg_error = "Error al grabar comprobante";
                                NetworkResponse response = error.networkResponse;
                                if (response != null && response.data != null) {
                                    Log.e("REST", "error ..." + new String(response.data));
                                    try
                                    {
                                        Gson gson = new Gson();
                                        ErrorResponse respError = gson.fromJson(new String(response.data), ErrorResponse.class);
                                        msg_error = respError.getErrores();
                                    }
                                    catch(Exception e)
                                    {}
                                }
                                dialog.cancel();
                                handler.sendEmptyMessage(3010);
                            }});
        queue.add(stringRequest);
    }
    /**
     * The menu is built for whichever list was long-pressed. Each item's group id is set to that
     * list's view id, and its item id to the index of its text in the string array.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position;
        switch (v.getId()) {
            case R.id.lvGridP:
                menu.setHeaderTitle(MainActivity.detalle_pedido.get(position).codigoArticulo);
                String[] menuItems = getResources().getStringArray(R.array.menu_pedido);
                for (int i = 0; i < menuItems.length; i++) {
                    menu.add(v.getId(), i, i, menuItems[i]);
                }
                break;
        }
        switch (v.getId()) {
            case R.id.listaValores:
                menu.setHeaderTitle(valores.get(position).descCuenta);
                String[] menuItems = getResources().getStringArray(R.array.menu_valores);
                for (int i = 0; i < menuItems.length; i++) {
                    menu.add(v.getId(), i, i, menuItems[i]);
                }
                break;
        }
    }

    /**
     * The group id tells the two lists apart: for the values list only item 0, delete, acts. For
     * the item grid, indexes 0 to 5 map to the actions below.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int menuItemIndex = item.getItemId();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        if (item.getGroupId() == R.id.listaValores) {
            if (menuItemIndex == 0)
            {
                valores.remove(position);
                calculo();
            }
            return true;}

        // Case 5 discards the whole document and starts over with a new empty item list.
        switch(menuItemIndex){
            case 0: //editar Precio
                editarPrecio(position);break;
            case 1: //editar Cantidad
                editarCantidad(position);break;
            case 2: //editar Descuento
                editarDescuento(position);break;
            case 3: //editar Descripción
                editarDescripcion(position);break;
            case 4: //Eliminar Item
                if (position != -1){
                    MainActivity.detalle_pedido.remove(position);
                    calculo();}
                break;
            case 5: //nuevo pedido
                iniciarPantalla(true);break;
        }
        return true;
    }
    ///menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_pedido, menu);
        return true;
    }

    /**
     * Shows previous only after page 0, next before the last page, and save only on the last page.
     * It also shows the values panel only for cash-sale invoices.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        int current = viewPager.getCurrentItem();
        // With the offscreen limit of 3, the last page index is 3 − 1 = 2, which matches the three
        // pages the adapter returns.
        int lastPage = viewPager.getOffscreenPageLimit()-1;

        MenuItem item = menu.findItem(R.id.action_previous);
        item.setVisible(current>0);

        item = menu.findItem(R.id.action_save);
        item.setVisible(current == lastPage);
        item = menu.findItem(R.id.action_next);
        item.setVisible(current<lastPage);

        /// los valores solo se cargan en facturas de contado
        int cond = Utils.getInt(((RegSpinner)cboCondVta.getSelectedItem()).key);
        boolean isContado = esCondicionContado(cond) && MainActivity.tipo_comprobante.equals("FAC");
        pnValores.setVisibility(isContado ? View.VISIBLE : View.GONE);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            case R.id.action_save:
                // When the profile requires a signature (exigeFirma 1), saving waits for getFirma,
                // whose accept button sends code 4000 that calls grabarDatos.
                if (!grabando_datos) {
                    if (MainActivity.perfil.exigeFirma == 1)
                        getFirma();
                    else
                        grabarDatos();}
                break;
            case R.id.action_previous:
                invalidateOptionsMenu();
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1);break;
            case R.id.action_next:
                invalidateOptionsMenu();
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1);break;
            case R.id.action_camera:
                // The scanner opens with autofocus and auto capture on and the flash off, and
                // returns through onActivityResult with RC_BARCODE_CAPTURE.
                Intent intent = new Intent(this, BarcodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true); intent.putExtra("UseFlash", false); intent.putExtra("AutoCapture", true);
                startActivityForResult(intent, ArticuloActivity.RC_BARCODE_CAPTURE);break;

        }
        return true;
    }
    /**
     * Shows a drawing dialog for the signature. Accept stores the drawing and sends 4000 when it
     * produced bytes, or 4010 when it returned null; cancel always sends 4010.
     */
    public void getFirma() {
        firma = null;
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.dlg_finger_paint, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle("Ingrese su Firma");
        final AlertDialog dialog = builder.create();

        final CustomDrawingView dv  = (CustomDrawingView) view.findViewById(R.id.dv);
        Button buttonClear = (Button) view.findViewById(R.id.clear);
        Button buttonAccept = (Button) view.findViewById(R.id.accept);
        Button buttonDismiss = (Button) view.findViewById(R.id.cancel);
        buttonClear.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {dv.clearDrawing();}
        });
        buttonAccept.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                    firma = dv.saveDrawing();
                    handler.sendEmptyMessage(firma != null ? 4000 : 4010);
                    dialog.dismiss();
                }
        });
        buttonDismiss.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(4010);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

      /**
       * Serves the three pages inflated in onCreate in fixed order: header, item lines, then
       * legends and values.
       */
      class MainPageAdapter extends PagerAdapter{
        @Override
        public Object instantiateItem(ViewGroup container, int position){
            View v = null;
            switch(position){
                case 0: v = page1;break;
                case 1: v = page2;break;
                case 2: v = page3;break;
            }
            // The page view itself is returned as the page key, and isViewFromObject recognises it
            // by identity.
            container.addView(v,0);
            return v;}

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View)object);
        }

        @Override
        public int getCount(){
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object){
            return view == object;
        }
    }

    // 3000: grabado correcto, 3010: error al grabar, 4000/4010: firma aceptada/rechazada
    Handler handler = new Handler(new Handler.Callback(){
        // Runs on the thread that created the activity. Code 3000 shows the saved number, writes
        // any PDF, prints any print data and resets the form; 3010 re-enables saving and shows the
        // error.
        public boolean handleMessage(Message msg){
            switch(msg.what)
            {
                case 3000:
                    // The network listener usually closes the dialog already, so it is cancelled
                    // here only if it is still showing.
                    if (dialog.isShowing())
                        dialog.cancel();

                    if (respPedido != null){
                        Toast.makeText(context, dic_titulo.get(MainActivity.tipo_comprobante)+" Grabado Correctamente: " + respPedido.numeroComprobante, Toast.LENGTH_LONG).show();
                        // The PDF file name joins the type and the trimmed number; for example,
                        // FAC with number " 12 " becomes "FAC_12.pdf".
                        if (!respPedido.pdf.equals("")){
                            String filename = MainActivity.tipo_comprobante+"_"+ respPedido.numeroComprobante.trim()+".pdf";
                            Utils.writeToSDFile(context,respPedido.pdf,filename);
                        }
                        // Printing needs non-empty print data, PrinterBT set to "1", and a
                        // connected printer. The signature bytes are passed when one was captured.
                        if (!respPedido.typ.equals("")){
                            if (MainActivity.param.PrinterBT.equals("1")){
                                if (MainActivity.printer_bt.isConnected()){
                                    if (firma != null){
                                        MainActivity.printer_bt.print(respPedido.typ,respPedido.copiasTyp,firma);
                                    }
                                    else {
                                        MainActivity.printer_bt.print(respPedido.typ,respPedido.copiasTyp);
                                    }
                                }
                            }
                        }
                    }
                    // After any successful save the form is reset with a new empty document, which
                    // also clears grabando_datos.
                    iniciarPantalla(true);
                    break;
                case 3010:
                    grabando_datos = false;
                    if (dialog.isShowing())
                        dialog.cancel();
                    Utils.showMessage(context,msg_error);
                    break;
                // A signature rejected or cancelled with code 4010 only shows a message; saving
                // can be retried from the save action.
                case 4000:
                case 4010:
                    if (msg.what == 4000)
                        grabarDatos();
                    else
                        Utils.showMessage(context,"Firma Incorrecta.\nDebe ingresar su firma");
                    break;
            }
        return true;}
    });

    /**
     * These interface methods stay empty because the activity itself is never registered as a
     * spinner listener.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
