/*
 * A settings screen that edits the shared MainActivity.param object: the server URL, user,
 * password, local password and Bluetooth printer choice. onCreate copies the stored values into
 * the fields. The save menu action copies them back and finishes with RESULT_OK, while leaving by
 * Back changes nothing. The test button sends a Volley GET to the typed URL plus
 * "/estado_servidor", using the typed credentials. Its callbacks send code 5040 or 5050 to a
 * Handler, and the Handler shows the matching message.
 */
package com.ralsadex.pedidosmovilesrest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ParamActivity extends AppCompatActivity  implements View.OnClickListener {

    EditText edURL, edUser, edPass, edLocalPass;
    Spinner cboPrinterBT;
    Button btnTestConexion;
    /**
     * This is kept for the Handler callback, where "this" refers to the callback and not the
     * activity.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_param);

        Utils.setActivityTitle(this, "Parámetros");

        edURL = (EditText) findViewById(R.id.edURL);
        edUser = (EditText) findViewById(R.id.edUser);
        edPass = (EditText) findViewById(R.id.edPass);
        edLocalPass = (EditText) findViewById(R.id.edLocalPass);
        btnTestConexion = (Button) findViewById(R.id.btnTestConexion);
        btnTestConexion.setOnClickListener(this);

        // URL Servidor
        edURL.setText(MainActivity.param.URL);
        edUser.setText(MainActivity.param.User);
        edPass.setText(MainActivity.param.Password);
        edLocalPass.setText(MainActivity.param.localPassword);

        // PrinterBT
        cboPrinterBT = (Spinner) findViewById(R.id.cboPrinterBT);
        // Each pair is a display label and the key that is stored in param.PrinterBT. The blank
        // entry has key "0".
        Utils.fillSpinner(cboPrinterBT, new String[][]{{"", "0"}, {"Voxlink BT Printer", "1"}});
        Utils.setSpinner(cboPrinterBT, MainActivity.param.PrinterBT);

        context = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_param, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // URL Servidor
            MainActivity.param.URL = edURL.getText().toString();
            MainActivity.param.User = edUser.getText().toString();
            MainActivity.param.Password = edPass.getText().toString();
            MainActivity.param.localPassword = edLocalPass.getText().toString();
            // PrinterBT
            RegSpinner s = (RegSpinner) cboPrinterBT.getSelectedItem();
            MainActivity.param.PrinterBT = s.key;

            // The values have already been written into the shared object, so the result carries
            // no data and only signals the save.
            setResult(Activity.RESULT_OK, null);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == btnTestConexion) testConexion();
    }

    void testConexion() {
        try {
            // Instantiate the RequestQueue.
            RequestQueue queue = Utils.getRequestQueue(this);

            // The path is appended as plain text, so the URL field must not end in "/". For a base
            // "X" the request goes to "X/estado_servidor".
            String url = edURL.getText().toString() + "/estado_servidor";
            // The current text of the fields is sent, not the saved parameters, so a connection
            // can be tested before saving.
            CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.GET,
                    url,
                    edUser.getText().toString(),
                    edPass.getText().toString(),
                    "",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                Log.e("REST", "response: " + response);
                                JSONObject json = new JSONObject(response);
                                // json.get throws if "resultado" is missing, which lands in the
                                // catch below and reports a failure. Only the exact string
                                // "ESTADO_SERVIDOR_OK" counts as success.
                                Object result = json.get("resultado");
                                if (result.equals("ESTADO_SERVIDOR_OK")) {
                                    handler.sendEmptyMessage(5040); // test conexion correcto
                                } else {
                                    handler.sendEmptyMessage(5050); // test conexion con error
                                }
                            } catch (Exception e) {
                                handler.sendEmptyMessage(5050); // test conexion con error
                                Log.e("REST", "error 2:" + e.getMessage());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            handler.sendEmptyMessage(5050); // test conexion con error
                            Log.e("REST", "error 3:" + error.getMessage());
                        }
                    }
            );

            // Add the request to the RequestQueue.
            queue.add(stringRequest);
        } catch (Exception ex) {
            // Errors raised while building or queuing the request are only logged; the user sees
            // no message.
            Log.e("REST", "testConexion error: " + ex.getMessage());
        }
    }

    /**
     * A Handler made without a Looper binds to the thread that builds the activity, its main
     * thread, so the messages are shown from there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 5040: // test conexion correcto
                    Utils.showMessage(context, "CONEXION CON SERVIDOR CORRECTO");
                    break;
                case 5050: // test conexion con error
                    Utils.showMessage(context, "ERROR AL CONECTAR CON SERVIDOR");
                    break;
            }
            return true;
        }
    });


}
