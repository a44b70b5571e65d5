/*
 * Searches articles and adds the chosen one, with a quantity, to the order held in MainActivity.
 * The search text and a chosen field, whose key is kept in SharedPreferences, go to RestOffline or
 * to the REST /articulos endpoint through Volley with the order's price list. The JSON is parsed
 * into result and shown through ArticuloCustomAdapter. The adapter's selected position indexes
 * result for every row action: add, stock and photo. Adding goes through controlStockNegativo,
 * which for PED documents checks the stock at the order's deposit before agregarArticulo appends a
 * Detalle. A barcode scan fills the search box and runs the search.
 */
package com.ralsadex.pedidosmovilesrest;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsadex.pedidosmovilesrest.barcode.BarcodeCaptureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ArticuloActivity extends AppCompatActivity
        implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Preferences file that keeps the last search option under the key "opcion".
     */
    public static final String PREFS_NAME="ArticuloPrefs";

    ImageButton btnCodebar;
    ImageButton btnSel;
    ImageButton btnBuscar;
    ImageButton btnStock;
    ImageButton btnFoto;
    Spinner cboOpcion;
    EditText edBuscar;
    EditText edCantidad;
    ListView lvGrilla;
    /**
     * Rows on screen. Indexes match the adapter's selected position, and each search replaces the
     * list.
     */
    List<Articulo> result;
    /**
     * True while a search is running. mostrarArticulos returns early while it is set, and both
     * response paths clear it.
     */
    boolean mostrando_datos=false;
    /**
     * Null until the first search builds it. Every row action returns early while it is null.
     */
    ArticuloCustomAdapter selectedAdapter;


    TextView etReg;
    Context context=null;

    /**
     * Request code that onActivityResult matches to recognize the barcode scan result.
     */
    static final int RC_BARCODE_CAPTURE = 9001;

    public ArticuloActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articulo);
        Utils.setActivityTitle(this,"Buscar Artículos");

        btnCodebar=(ImageButton) findViewById(R.id.btnCodebar);
        btnSel=(ImageButton) findViewById(R.id.btnSel);
        btnBuscar=(ImageButton) findViewById(R.id.btnBuscar);
        btnStock=(ImageButton) findViewById(R.id.btnStock);
        btnFoto=(ImageButton) findViewById(R.id.btnFoto);
        edBuscar=(EditText)findViewById(R.id.edBuscar);
        edCantidad=(EditText)findViewById(R.id.edCantidad);
        edCantidad.setText("1");
        // Allows decimals and a sign, since the quantity is read with Utils.getNum when an article
        // is added.
        edCantidad.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        cboOpcion=(Spinner)findViewById(R.id.cboOpcionBusqueda);
        // Each pair is a label and a key. The key becomes the query parameter name in
        // mostrarArticulos, for example "q" for a free search.
        Utils.fillSpinner(cboOpcion,new String[][]{{"Búsqueda Libre","q"},
                {"Sinónimo","sinonimo"},
                {"Desc. Adicional","adicional"},
                {"Código Artículo","codigo_articulo"},
                {"Código de Barra","codigo_barra"}});

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Falls back to the free search "q" when no option has been saved yet.
        String opcion = settings.getString("opcion", "q");
        Utils.setSpinner(cboOpcion,opcion);
        cboOpcion.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(
                            AdapterView<?> parent, View view, int position, long id) {
                        if (cboOpcion.getSelectedItem() != null) {
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            String opcion=((RegSpinner)cboOpcion.getSelectedItem()).key;
                            editor.putString("opcion", opcion);
                            editor.apply();
                        }
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });


        etReg=(TextView) findViewById(R.id.etReg);

        btnCodebar.setOnClickListener(this);
        btnSel.setOnClickListener(this);
        btnBuscar.setOnClickListener(this);
        btnStock.setOnClickListener(this);
        btnFoto.setOnClickListener(this);

        lvGrilla = (ListView) findViewById(R.id.lvGrid);
        registerForContextMenu(lvGrilla);
        // A single tap only selects a row. A double tap selects it and then starts the add flow
        // through controlStockNegativo.
        lvGrilla.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // The tapped row is selected first, since a double tap confirms no single tap.
                    int pos = lvGrilla.pointToPosition((int) e.getX(), (int) e.getY());
                    if (selectedAdapter != null)
                        selectedAdapter.setSelectedPosition(pos);
                    controlStockNegativo();
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    int pos = lvGrilla.pointToPosition((int) e.getX(), (int) e.getY());
                    if (selectedAdapter != null)
                        selectedAdapter.setSelectedPosition(pos);
                    return super.onDoubleTap(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Returning false leaves scroll events unconsumed so the ListView still
                    // scrolls.
                    return false;
                }

            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Dialogs and the adapter built later use this context.
        context=this;
    }

    /**
     * Each button is matched by identity, so exactly one branch runs per click.
     */
    public void onClick(View v) {
        if (v==btnCodebar) {
            Intent intent = new Intent(this, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            intent.putExtra("AutoCapture", true);
            startActivityForResult(intent, RC_BARCODE_CAPTURE);

        }
        if (v==btnBuscar) {
            mostrarArticulos();
        }
        if (v==btnSel) {
            controlStockNegativo();
        }


        if (v==btnStock) {
            stockArticulo();
        }
        if (v==btnFoto) {
            fotoArticulo();
        }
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




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful scan with data. The barcode's display value replaces the
        // search text and the search runs with the current spinner option.
        if (requestCode == RC_BARCODE_CAPTURE) {
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    edBuscar.setText(barcode.displayValue);
                    mostrarArticulos();

                }
            }
        }
    }

    /**
     * For any document type other than PED, the article is added at once. For PED, the stock at
     * the order's deposit is fetched first. Example: stock 3 with quantity 5 asks for
     * confirmation, while quantity 3 adds directly. On a request error the failure is only logged
     * and nothing is added.
     */
    void controlStockNegativo() {
        if (selectedAdapter == null) return;
        final int pos = selectedAdapter.getSelectedPosition();
        if (pos == -1) return;
        if (!MainActivity.tipo_comprobante.equals("PED")) {
            agregarArticulo();
        } else {
            Articulo a = result.get(pos);
            // Limiting the query to the order's deposit asks for the stock of that deposit only.
            RequestQueue queue = Utils.getRequestQueue(this);
            String url = MainActivity.param.URL + "/stock?"+
                    "nombre_base=" + MainActivity.perfil.nombreBase +
                    "&codigo_perfil="+MainActivity.perfil.codigoPerfil +
                    "&codigo=" + a.codigoArticulo +
                    "&codigo_deposito="+MainActivity.pedido.codigoDeposito;

            queue.add(new CustomStringRequest(Request.Method.GET, url,MainActivity.param.User,MainActivity.param.Password,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            double stock = 0;

                            Gson gson = new Gson();
                            Articulo articulo = gson.fromJson(response, Articulo.class);
                            if (articulo != null) {
                                // An article without a stock list keeps stock 0.
                                for (int i = 0; articulo.stock != null && i < articulo.stock.size(); i++) {
                                    Stock s = articulo.stock.get(i);
                                    if (s.codigoDeposito.equals(MainActivity.pedido.codigoDeposito)) {
                                        stock = s.stockVentas;
                                        break;
                                    }
                                }

                                // The quantity is read now, when the response arrives, so it
                                // reflects the field's current text.
                                if (Utils.getNum(edCantidad.getText().toString()) > stock) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("Agregar Artículo")
                                            .setMessage("No hay existencias para este artículo ¿Confirma?")
                                            .setNegativeButton("No", null)
                                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    agregarArticulo();
                                                }
                                            }).create().show();
                                } else {
                                    agregarArticulo();
                                }
                            } else {
                                Log.e("REST", "ERROR ....");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("REST", "error " + error.getMessage());
                }
            }

            ));
        }
    }

    /**
     * Copies the price, tax, unit and photo fields of the selected article into a new Detalle and
     * appends it to the shared order detail list. Adding the same article twice gives two separate
     * lines.
     */
    void agregarArticulo() {
        if (selectedAdapter == null) return;
        final int pos = selectedAdapter.getSelectedPosition();
        if (pos == -1) return;

        Articulo a = result.get(pos);
        Detalle d = new Detalle();
        d.codigoArticulo = a.codigoArticulo;
        d.descArticulo = a.descArticulo;
        d.adicional = a.adicional;
        d.unidadMedidaVentas = a.unidadMedidaVentas;
        d.precio = a.precio;
        d.equivalencia = a.equivalencia;
        d.incluyeIi=a.incluyeIi;
        d.incluyeIva=a.incluyeIva;
        d.porcentajeIi=a.porcentajeIi;
        d.porcentajeIva=a.porcentajeIva;
        d.importe_siva=a.importe_siva;
        d.porcentaje_siva=a.porcentaje_siva;

        d.dum=a.dum;
        d.equivalenciaStock2=a.equivalenciaStock2;
        d.cantidad = Utils.getNum(edCantidad.getText().toString());
        d.foto=a.foto;

        MainActivity.detalle_pedido.add(d);
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 300 ms as tactile confirmation, followed by a one-second message.
        v.vibrate(300);
        showMsg("Se agregó " + a.descArticulo);
        // Selects the quantity text so the next typed value replaces it.
        edCantidad.selectAll();
    }

    /**
     * Shows the selected article's photo in a dialog. The placeholder image stays if foto is empty
     * or cannot be decoded.
     */
    void fotoArticulo() {
        if (selectedAdapter == null) return;
        final int pos = selectedAdapter.getSelectedPosition();
        if (pos == -1) return;

        final Articulo a=result.get(pos);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dlgfoto, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        ImageView iv=(ImageView)view.findViewById(R.id.img_foto);
        iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.articulo_4848_bn));

        byte[] img;
        try {
            // Removes a JPEG or PNG data URI prefix before Base64 decoding. An empty foto decodes
            // to zero bytes and keeps the placeholder. Invalid Base64 throws and is logged by the
            // outer catch.
            img = Base64.decode(a.foto.replaceFirst("data:image/jpeg;base64,", "").replaceFirst("data:image/png;base64,",""), Base64.DEFAULT);
            if (img!=null)
                if (img.length>0)
                    try {
                        iv.setImageBitmap(BitmapFactory.decodeByteArray(img, 0, img.length));
                    } catch (Exception e) {
                        Log.e("REST",e.getMessage());
                    }
        } catch (Exception e) {
            Log.e("REST", e.getMessage());
        }

        // The dialog cannot be dismissed by the back button; either button closes it, and the
        // positive one needs no extra action.
        builder.setCancelable(false)
                .setPositiveButton("Hecho", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
        ;
        AlertDialog foto = builder.create();

        foto.show();
    }


    /**
     * Queries the same stock endpoint without a deposit code, so every deposit is listed. An
     * example line is "Depósito: X<br>Stock: 5.0 UN", shown in an HTML dialog.
     */
    void stockArticulo() {
        if (selectedAdapter == null) return;
        final int pos = selectedAdapter.getSelectedPosition();
        if (pos == -1) return;

        Articulo a = result.get(pos);
        RequestQueue queue = Utils.getRequestQueue(this);
        String url = MainActivity.param.URL + "/stock?"+
                "nombre_base=" + MainActivity.perfil.nombreBase +
                "&codigo_perfil="+MainActivity.perfil.codigoPerfil +
                "&codigo=" + a.codigoArticulo;

        queue.add(new CustomStringRequest(Request.Method.GET, url,MainActivity.param.User,MainActivity.param.Password,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String s="";
                        Gson gson = new Gson();
                        Articulo articulo=gson.fromJson(response, Articulo.class);
                        if (articulo != null) {
                            s="Artículo: "+articulo.descArticulo+"<br>Código: "+ articulo.codigoArticulo+"<br>";
                            if (articulo.stock!=null) {
                                for (int i = 0; i < articulo.stock.size(); i++) {
                                    s+="Depósito: "+articulo.stock.get(i).descDeposito+"<br>Stock: "+articulo.stock.get(i).stockVentas+" "+articulo.unidadMedidaVentas+"<br>";
                                }
                            }
                            Utils.showHtmlDialog(context,s);
                        } else {
                            Log.e("REST","ERROR ....");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("REST","error " + error.getMessage());
            }
        }
        ));
    }

    /**
     * Shows a short message that closes itself.
     */
    void showMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Artículos");
        builder.setMessage(msg);
        builder.setCancelable(true);
        final AlertDialog dlg=builder.create();
        dlg.show();

        // The task runs on the Timer's own thread after 1000 ms, closes the dialog and cancels the
        // timer so its thread ends.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                dlg.dismiss(); // when the task runs, close the dialog
                t.cancel(); // also stop the timer thread
            }
        }, 1000); // after 1 second the task runs
    }

    /**
     * Replaces a null result, such as an emptied or unparsed response, with an empty list so the
     * adapter and the count always have a list. Each call builds a new adapter, which drops the
     * previous selection.
     */
    void setAdapter() {
        if (result==null) result=new ArrayList<>();

        selectedAdapter = new ArticuloCustomAdapter(context, result, new ArticuloCustomAdapter.CustomRowButtonListener() {
            @Override
            public void onCustomRowButtonClick(int position, View v) {
                // The row button acts on the adapter's selected position, not on the position
                // passed in.
                controlStockNegativo();
            }
        });

        lvGrilla.setAdapter(selectedAdapter);
        etReg.setText("Registros: "+result.size());
    }

    /**
     * Left empty because the spinner uses its own anonymous listener set in onCreate.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void mostrarArticulos() {
        Utils.hideKeyboardFrom(this);
        if (mostrando_datos) return;// esta tomando datos de una llamada anterior

        mostrando_datos=true;
        String texto=edBuscar.getText().toString().trim();
        // Blank search text clears the busy flag and does nothing else.
        if (texto.equals("")) {
            mostrando_datos=false;
            return;
        }
        // Builds "&key=value" with the text URI-encoded. Example: key codigo_barra and text "779
        // 12" give "&codigo_barra=779%2012".
        String search="&"+ ((RegSpinner) cboOpcion.getSelectedItem()).key+"="+Uri.encode(texto);

        final int numero_lista= MainActivity.pedido.numeroLista;
        etReg.setText("");
        // Clearing the list before the request keeps stale rows from being selected while the
        // search runs.
        result=null;
        setAdapter();

        final ProgressDialog progreso = new ProgressDialog(this);
        progreso.setCancelable(false);
        progreso.setMessage("Espere por favor ...");
        progreso.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progreso.show();

        // The offline path runs synchronously and feeds the same Gson parsing and adapter refresh
        // as the online path.
        if (MainActivity.OFF_LINE==1) {
            String result_json=RestOffline.getArticulos(((RegSpinner) cboOpcion.getSelectedItem()).key,edBuscar.getText().toString().trim(),numero_lista,this);
            Gson gson = new Gson();
            Type type = new TypeToken<List<Articulo>>(){}.getType();
            result = gson.fromJson(result_json, type);

            setAdapter();
            mostrando_datos=false;
            progreso.cancel();
        }
        else {
            RequestQueue queue = Utils.getRequestQueue(this);
            String url = MainActivity.param.URL + "/articulos?" +
                    "nombre_base=" + MainActivity.perfil.nombreBase +
                    "&codigo_perfil=" + MainActivity.perfil.codigoPerfil +
                    "&numero_lista=" + numero_lista +
                    search +
                    "&binary_img=1" +
                    "&size_img=512";

            queue.add(new CustomStringRequest(Request.Method.GET, url,MainActivity.param.User,MainActivity.param.Password,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<Articulo>>(){}.getType();
                            result = gson.fromJson(response, type);

                            setAdapter();
                            mostrando_datos=false;
                            progreso.cancel();
                        }
                    },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the flag lets a new search start. The list stays empty after a
                    // failed request.
                    mostrando_datos=false;
                    progreso.cancel();
                    Log.e("REST","error "+error.getMessage());
                }
            }
            ));
        }
    }

    /**
     * The list is registered for a context menu, but no items are added here.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }


    /**
     * Returns true for any item without acting on it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return true;
    }

}
