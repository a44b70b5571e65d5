/*
 * Shows one client's details. On creation it asks the REST service, through the shared Volley
 * queue, for the client selected in MainActivity, and Gson parses the JSON reply into the cliente
 * field. mostrarDatosCliente then fills in the name, a multi-line info text and the photo. The
 * call and WhatsApp icons start hidden and appear only once a client with a mobile number has
 * loaded. Their click handlers read the same cliente field, so they can act only after a
 * successful load.
 */
package com.ralsadex.pedidosmovilesrest;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

public class ClienteInfoActivity extends AppCompatActivity implements View.OnClickListener {

    TextView txtNombre;
    TextView txtInfo;
    ImageView foto;
    ImageView callPhone;
    ImageView msgWS;

    /**
     * Set only by the response listener and null until a request succeeds; the click handlers
     * depend on the icons staying hidden until then.
     */
    Cliente cliente;
    Context context = null;

    /**
     * Re-entry guard for mostrarDatos. It is cleared as soon as the request is queued, so it
     * covers building the request but not waiting for the reply.
     */
    boolean mostrando_datos = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cliente_info);

        Utils.setActivityTitle(this, "Información Cliente");

        txtNombre = (TextView) findViewById(R.id.it_nombre);
        txtInfo = (TextView) findViewById(R.id.it_info);
        foto = (ImageView) findViewById(R.id.it_foto);
        callPhone = (ImageView) findViewById(R.id.call_phone);
        callPhone.setOnClickListener(this);
        // Hidden until mostrarDatosCliente has a mobile number to act on.
        callPhone.setVisibility(View.GONE);
        msgWS = (ImageView) findViewById(R.id.msg_ws);
        msgWS.setOnClickListener(this);
        msgWS.setVisibility(View.GONE);

        context = this;
        mostrando_datos = false;
        mostrarDatos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void mostrarDatos() {
        if (mostrando_datos)
            return;

        mostrando_datos = true;

        // The app's one Volley queue takes the request; the response is delivered later on the main
        // thread, after this method has returned.
        RequestQueue queue = Utils.getRequestQueue(this);
        // The query values come from MainActivity's static param, perfil and sel_cliente, so these
        // must be set before this activity is opened.
        String url = MainActivity.param.URL + "/cliente?" +
                "nombre_base=" + MainActivity.perfil.nombreBase +
                "&codigo_perfil=" + MainActivity.perfil.codigoPerfil +
                "&codigo_cliente=" + MainActivity.sel_cliente.codigoCliente +
                "&binary_img=1" +
                "&size_img=256";

        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.GET, url, MainActivity.param.User, MainActivity.param.Password,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        // Gson returns null for an empty body, and the screen then stays blank
                        // with no message.
                        cliente = gson.fromJson(response, Cliente.class);

                        if (cliente != null) {
                            mostrarDatosCliente();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("REST", "error:" + error.getMessage());
                Utils.showMessage(context, "Error al cargar el cliente");
            }
        });
        queue.add(stringRequest);

        mostrando_datos = false;
    }

    public void mostrarDatosCliente() {

        // Builds one tab-separated label and value per line. The address parts follow Domicilio on
        // indented lines, and both amounts go through Utils.FormatoMoneda.
        String info = "Codigo: \t" + cliente.codigoCliente + "\n" +
                "Documento: \t" + cliente.cuit + "\n" +
                "Teléfono: \t" + cliente.telefono1 + "\n" +
                "Teléfono Móvil: \t" + cliente.telefono_movil + "\n" +
                "E-Mail: \t" + cliente.eMail + "\n" +
                "Domicilio: \t" + cliente.domicilio + "\n\t" +
                cliente.codigoPostal + "\n\t" +
                cliente.localidad + "\n\t" +
                cliente.descProvincia + "\n\t" +
                cliente.descPais + "\n" +
                "Zona: \t" + cliente.descZona + "\n" +
                "\nCupo Crédito: \t" + Utils.FormatoMoneda(cliente.cupoCredito) + "\n" +
                "Saldo Cta. Cte.: \t" + Utils.FormatoMoneda(cliente.saldoCtaCte) + "\n" +
                "\nNotas: \n" + cliente.notas + "\n" +
                "\nObservaciones: \n" + cliente.observaciones;

        txtNombre.setText(cliente.nombreCliente);
        txtInfo.setText(info);

        // The default icon is set first so that it remains when neither the server photo nor a
        // contact picture can be used.
        foto.setImageDrawable(context.getResources().getDrawable(R.mipmap.cliente_4848_blue));

        // The server sends the photo as a JPEG data URI, and removing the prefix leaves the bare
        // Base64. A string without that prefix is decoded unchanged.
        String img = cliente.foto.replaceFirst("data:image/jpeg;base64,","");

        // An empty photo string decodes to a zero-length array, which selects the contact-picture
        // fallback below.
        byte[] decodedString = Base64.decode(img, Base64.DEFAULT);
        if (decodedString != null && decodedString.length > 0) {
            try {
                // decodeByteArray returns null rather than throwing for bytes it cannot read; the
                // default icon then stays.
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                if (bitmap != null) foto.setImageBitmap(bitmap);
            } catch (Exception e) {
                Log.e("REST", e.getMessage());
            }
        }
        else {
            // No photo from the server: fall back to the phone contact's picture
            long contactId = Utils.getContactIDFromNumber(cliente.telefono_movil, context);
            // A non-positive id means no phone contact matched the mobile number, so the default
            // icon stays.
            if (contactId > 0) {
                Bitmap bitmap = Utils.openPhoto(contactId, context);
                if (bitmap != null) {
                    foto.setImageBitmap(bitmap);
                }
            }
        }

        // An empty mobile number hides both actions. Otherwise calling is always offered, and
        // WhatsApp only when its package is installed.
        if (cliente.telefono_movil.equals("")) {
            callPhone.setVisibility(View.GONE);
            msgWS.setVisibility(View.GONE);
        } else {
            callPhone.setVisibility(View.VISIBLE);
            if (isWhatsappInstalled()) {
                msgWS.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onClick(View view) {
        // Compares view references, so only the two icons wired in onCreate trigger an action.
        if (view == callPhone) {
            callPhone();
        }

        if (view == msgWS) {
            msgWS();
        }
    }

    void callPhone() {
        // ACTION_CALL dials directly and needs the CALL_PHONE permission. Without it the user only
        // gets a toast, since no permission request is made here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "No tiene permisos para realizar llamadas.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!cliente.telefono_movil.equals("")) {
            Intent intent = new Intent(Intent.ACTION_CALL);

            intent.setData(Uri.parse("tel:" + cliente.telefono_movil));

            startActivity(intent);
        }
    }

    void msgWS() {
        if (cliente.telefono_movil.equals(""))
            return;

        // A smsto URI limited to the WhatsApp package opens a chat with that number in WhatsApp
        // rather than in the SMS app.
        Uri uri = Uri.parse("smsto:" + cliente.telefono_movil);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.setPackage("com.whatsapp");
        startActivity(i);
    }

    private boolean isWhatsappInstalled() {
        PackageManager pm = getPackageManager();
        boolean isWhatsAppInstalled;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that
            // exception is what the check relies on.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            isWhatsAppInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isWhatsAppInstalled = false;
        }
        return isWhatsAppInstalled;
    }
}
