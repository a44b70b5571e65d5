/*
 * Runs a three-page payment-collection screen for one client. Page one lists the client's open
 * installments fetched from the cuenta_corriente endpoint, page two gathers payment values and
 * receipt header choices, and page three holds five free-text legends. Every change to selections
 * or values goes through calcularTotales, which keeps the on-screen totals and the total and
 * total_valores fields in step. Saving runs validarDatos, optionally captures a signature, then
 * grabarDatos builds a Recibo, posts it as JSON, and passes the outcome to a Handler as message
 * codes. On success the returned PDF is written out, the receipt text may be printed, and the
 * activity finishes.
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
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CobranzaActivity extends AppCompatActivity implements View.OnClickListener,
		android.widget.AdapterView.OnItemSelectedListener {

	/**
	 * Hosts the three pages built by MainPageAdapter; its offscreen limit is also read by
	 * onPrepareOptionsMenu to work out which page is last.
	 */
	private ViewPager viewPager;

	Context context;
	TextView etCliente;
	TextView etSaldo, etValores, etTotal, etDiferencia;

	/**
	 * Cached page views: each is inflated and initialised once, and the adapter hands back the
	 * same view on later instantiateItem calls.
	 */
	private	LinearLayout page1, page2, page3;
	
	/**
	 * Filled and enabled in initPage2, so they are null until page two has been instantiated;
	 * grabarDatos reads their selected keys without a null check.
	 */
	Spinner cboTalonario, cboVendedor;
	EditText edFecha;

	Button btnAddValor;
	ListView lista,lista_valores;
	private String cod_client;
	/**
	 * Both start empty and are only replaced when the intent JSON parses; razon_soci also
	 * pre-fills the cheque holder name in agregarValor.
	 */
	private String razon_soci;
	/**
	 * total is the sum of selected installment balances and total_valores the sum of added value
	 * amounts; both are rewritten only by calcularTotales and read by validation and by the
	 * add-value dialog.
	 */
	private double total, total_valores;

    /**
     * Re-entry guard for mostrarDatos; it is cleared in both the success and the error listener so
     * a failed load can be retried.
     */
    boolean mostrando_datos = false;
    /**
     * Blocks a second save while one is in flight; it is reset only on the failure message (3010),
     * because on success the activity finishes.
     */
    boolean grabando_datos = false;
    /**
     * Written by the save error listener and read by the handler on message 3010, so the listener
     * must set it before sending that message.
     */
    String msg_error = "";

	/**
	 * Installments returned by the server; each item's sele flag marks it as chosen for this
	 * receipt.
	 */
	List<Cuota> rsData;
	CobranzaCompAdapter selectedAdapter;
	CobranzaValoresAdapter valoresAdapter;
	/**
	 * Values entered through agregarValor; created in initPage2, so calcularTotales, the context
	 * menu and grabarDatos all need page two to exist first.
	 */
	List<Valor> valores;

    EditText edLeyenda1, edLeyenda2, edLeyenda3, edLeyenda4, edLeyenda5;

    /**
     * Progress dialog for the save request only; mostrarDatos uses its own local dialog of the
     * same name.
     */
    ProgressDialog dialog;
    /**
     * Server reply to the save, parsed in the success listener before message 3000 is sent, so the
     * handler always sees the fresh value.
     */
    Recibo respRecibo;

    /**
     * Signature image bytes from the drawing dialog; getFirma clears it first, and when present it
     * is Base64-encoded into the receipt and passed to the printer.
     */
    byte []firma = null;

    /**
     * Serialises the end of the save flow on the handler's looper: 3000 means saved, 3010 means
     * the save failed, 4000 means a signature was accepted and 4010 means it was missing or
     * cancelled.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 3000:
                    // The success listener has already cancelled this dialog, so the isShowing
                    // check keeps a second cancel from running.
                    if (dialog.isShowing())
                        dialog.cancel();

                    if(respRecibo!=null) {
                        Toast.makeText(context," Recibo Grabado Correctamente: " + respRecibo.numeroComprobante, Toast.LENGTH_LONG ).show();
                        // A non-empty pdf field is written out under REC_ plus the trimmed receipt
                        // number; for example number "0001-00000042" gives REC_0001-00000042.pdf.
                        if(!respRecibo.pdf.equals("")){
                            String file_name = "REC_" + respRecibo.numeroComprobante.trim() + ".pdf";
                            Utils.writeToSDFile(context,respRecibo.pdf,file_name);
                        }
                        if(!respRecibo.typ.equals("")) {
                            // Printing happens only when the Bluetooth printer parameter is "1"
                            // and the shared printer is connected; otherwise the receipt is saved
                            // but nothing is printed.
                            if(MainActivity.param.PrinterBT.equals("1")) {
                                if (MainActivity.printer_bt.isConnected()) {
                                    if (firma != null)
                                        MainActivity.printer_bt.print(respRecibo.typ, respRecibo.copiasTyp, firma);
                                    else
                                        MainActivity.printer_bt.print(respRecibo.typ, respRecibo.copiasTyp);
                                }
                            }
                        }
                    }
                    // Runs even when respRecibo is null, so any 3000 message closes the screen.
                    finish();

                    break;
                case 3010:
                    // Clearing the guard here lets the user correct the data and press save again
                    // after a server error.
                    grabando_datos = false;
                    if (dialog.isShowing())
                        dialog.cancel();
                    Utils.showMessage(context,msg_error);
                    break;
                case 4010:
                // Both signature outcomes share this branch; only 4000 goes on to save, so a
                // missing signature never reaches grabarDatos.
                case 4000:
                    if(msg.what==4000)
                        grabarDatos();
                    else
                        Utils.showMessage(context,"Firma Incorrecta.\nDebe ingresar su firma");

                    break;
            }
            return true;
        }
    });

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cobranza);

		Utils.setActivityTitle(this, "Cobranza");


		context = this;

        // The summary TextViews must be found before iniciarPantalla, because it writes the client
        // line and the adapter's first page load ends in calcularTotales.
        viewPager = (ViewPager) findViewById(R.id.pager);

        etCliente = (TextView) findViewById(R.id.et_cliente);
		etSaldo = (TextView) findViewById(R.id.et_saldo);
		etValores = (TextView) findViewById(R.id.et_valores);
		etTotal = (TextView) findViewById(R.id.et_total);
		etDiferencia = (TextView) findViewById(R.id.et_diferencia);

		iniciarPantalla();

	}

	@Override
	public void onClick(View view) {
		if (view == btnAddValor)
			agregarValor();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void iniciarPantalla() {

        page1 = null;
        page2 = null;
        page3 = null;

        // Pages are nulled just above before a new adapter is set, so this adapter inflates fresh
        // page views instead of reusing old ones.
        viewPager.setAdapter(new MainPageAdapter());
        // With three pages and a limit of 3, every page is kept alive, so page two's fields stay
        // available while the user is on page one or three.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the options menu so previous/next/save visibility follows swipes as
                // well as button presses.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });


		this.cod_client = "";
        this.razon_soci = "";
        String domi = "";

        // The caller passes the client as a JSON string extra; any missing key or parse error is
        // swallowed, leaving the empty defaults and an almost blank client line.
        String clienteJson = getIntent().getStringExtra("JSON");
        try {

            JSONObject jSonCli = new JSONObject(clienteJson);

            this.cod_client = jSonCli.getString("cod_client");
            this.razon_soci = jSonCli.getString("razon_soci");
			domi = jSonCli.getString("domicilio");


        } catch (Exception e) {

        }

		etCliente.setText(this.cod_client+" - "+this.razon_soci+"\n"+domi);

        grabando_datos = false;

	}

	/**
	 * Rebinds the installment list to a new adapter over the current rsData; it is called once
	 * with an empty list before the request and again with the parsed reply.
	 */
	void setAdapter() {

		selectedAdapter = new CobranzaCompAdapter(this, rsData);
		// Toggling an installment in the adapter reports back here so the totals update straight
		// away.
		selectedAdapter.setCustomObjectListener(new CobranzaCompAdapter.DataCustomListener() {
			@Override
			public void onDataChanged() {
				calcularTotales();
			}
		});

		// page1 is assigned before initPage1 runs, so this lookup works on the first load.
		lista = (ListView) page1.findViewById(R.id.lvComp);
		lista.setAdapter(selectedAdapter);

	}

	//region Cargando datos iniciales
	public void mostrarDatos() {

        // A second call while a request is pending returns at once, so only one request is ever in
        // flight.
        if(mostrando_datos)
			return;

		mostrando_datos = true;

		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setMessage("Espere por favor ...");
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.show();

		// Starts from an empty list so calcularTotales sees no selections until the server
		// answers.
		rsData = new ArrayList<>();

        setAdapter();

		RequestQueue queue = Utils.getRequestQueue(this);

        // Asks for the client's current account under the active profile and base; binary_img and
        // size_img are passed as given.
        String url = MainActivity.param.URL + "/cuenta_corriente?nombre_base="+MainActivity.perfil.nombreBase+
                "&codigo_perfil="+MainActivity.perfil.codigoPerfil+"&codigo_cliente="+cod_client+
                "&binary_img=1&size_img=256";

        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.GET, url, MainActivity.param.User, MainActivity.param.Password, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Gson gson = new Gson();
                Type token = new TypeToken<List<Cuota>>() {}.getType();
                // Gson maps the JSON array straight into Cuota objects, replacing the placeholder
                // list.
                rsData = gson.fromJson(response, token);

                setAdapter();
                calcularTotales();

                mostrando_datos = false;
                dialog.cancel();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mostrando_datos = false;
                dialog.cancel();
                // On failure the list stays empty and only a log line is written; the user sees no
                // message.
                Log.e("REST", "error:" + error.getMessage());
            }
        });

        queue.add(stringRequest);
	}

	//region Menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// Only the values list is registered for a context menu, so position p indexes into
		// valores.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int p = info.position;
		menu.setHeaderTitle(valores.get(p).descCuenta);

		String[] menuItems = getResources().getStringArray(R.array.menu_valores);
		for (int i = 0; i < menuItems.length; i++) {
			// The group id is set to the list's view id, which is how onContextItemSelected tells
			// which list the menu came from.
			menu.add(v.getId(), i, i, menuItems[i]);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int menuItemIndex = item.getItemId();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		int gp = item.getGroupId();
		int p = info.position;

		// An invalid position of -1 or a menu from another list does nothing.
		if (p != -1) {
			if (gp == R.id.listaValores) { // Eliminar Cuenta
				// The first entry of the menu_valores array removes the value; totals are then
				// recomputed.
				if (menuItemIndex == 0) {
					valores.remove(p);
					calcularTotales();
				}
			}
		}

		return true;

	}
 //endregion

	//region Cálculos
	public void calcularTotales() {

		int i;
		
		// total counts only selected installments, while saldoTotal counts all of them; for
		// example balances 100 (selected) and 50 (not) give total 100 and saldo 150.
		this.total = 0;

        double saldoTotal = 0;
		if (rsData != null) {
			for (i = 0; i < rsData.size(); i++) {
                    if (rsData.get(i).sele)
                        this.total = this.total + rsData.get(i).saldoVencimiento;
                    saldoTotal += rsData.get(i).saldoVencimiento;
			}
		}

		total_valores = 0;
		Valor valor;
		for(i=0;i<valores.size();i++) {
			valor = valores.get(i);
			this.total_valores += valor.importe;
		}
		
		// The difference shows only overpayment: values 120 against total 100 show 20, while
		// values 80 show 0 rather than -20.
		double diferencia = this.total_valores - this.total;
        if(diferencia<0)
            diferencia = 0;

        etSaldo.setText( Utils.FormatoMoneda(saldoTotal,2) );
        etTotal.setText( Utils.FormatoMoneda(this.total,2) );
		etValores.setText( Utils.FormatoMoneda(this.total_valores,2) );
		etDiferencia.setText( Utils.FormatoMoneda(diferencia,2) );

        ((BaseAdapter) lista_valores.getAdapter()).notifyDataSetInvalidated();

	}
	
	//endregion

	//region Agregar Valor
	public void agregarValor() {

		// The dialog is built and shown only when the profile has both fund accounts and banks; if
		// either list is null, pressing the button does nothing.
		LayoutInflater li = LayoutInflater.from(context);
		View dlgView = li.inflate(R.layout.dlg_cheque, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dlgView);

		final LinearLayout pnBanco = (LinearLayout) dlgView.findViewById(R.id.pnBanco);
		pnBanco.setVisibility(View.GONE);

		final LinearLayout pnCupon = (LinearLayout) dlgView.findViewById(R.id.pnCupon);
		pnCupon.setVisibility(View.GONE);

		final Spinner cboCuenta = (Spinner) dlgView.findViewById(R.id.cboCuenta);
		if (MainActivity.perfil.cuentasFondo != null) {
			int i;
			// Each row is a label followed by a key string, the pattern Utils.fillSpinner is fed
			// with throughout this class.
			String [][] matriz = new String [MainActivity.perfil.cuentasFondo.size()][2];
			for (i = 0; i < MainActivity.perfil.cuentasFondo.size(); i++) {
				matriz[i][0] = MainActivity.perfil.cuentasFondo.get(i).descCuenta;
				matriz[i][1] = MainActivity.perfil.cuentasFondo.get(i).codigoCuenta + "";
			}
			Utils.fillSpinner(cboCuenta, matriz);

			cboCuenta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					if (cboCuenta.getSelectedItem() != null) {
						// Spinner keys are strings, so the account code is parsed back to float to
						// compare with the profile's codigoCuenta.
						float codigoCuenta = Float.parseFloat(((RegSpinner) cboCuenta.getSelectedItem()).key);
						for (int i = 0; i < MainActivity.perfil.cuentasFondo.size(); i++) {
							if (MainActivity.perfil.cuentasFondo.get(i).codigoCuenta == codigoCuenta) {
								// Only "C" accounts show the bank panel and only "T" accounts show
								// the coupon panel; any other type hides both.
								pnBanco.setVisibility(MainActivity.perfil.cuentasFondo.get(i).tipoCuenta.equals("C") ? View.VISIBLE : View.GONE);
								pnCupon.setVisibility(MainActivity.perfil.cuentasFondo.get(i).tipoCuenta.equals("T") ? View.VISIBLE : View.GONE);
								break;
							}
						}
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			final Spinner cboBanco = (Spinner) dlgView.findViewById(R.id.cboBanco);
			if (MainActivity.perfil.bancos != null) {
				String[][] matrizBancos = new String[MainActivity.perfil.bancos.size()][2];
				for (int j = 0; j < MainActivity.perfil.bancos.size(); j++) {
					matrizBancos[j][0] = MainActivity.perfil.bancos.get(j).descBanco;
					matrizBancos[j][1] = MainActivity.perfil.bancos.get(j).codigoBanco + "";
				}
				Utils.fillSpinner(cboBanco, matrizBancos);

				final Spinner cboTipo = (Spinner) dlgView.findViewById(R.id.cboTipo);
				// Type "D" enables the emission date field further down, and "C" leaves it
				// disabled.
				String[][] matrizTipo = new String[2][2];
				matrizTipo[0][0] = "Común";
				matrizTipo[0][1] = "C";
				matrizTipo[1][0] = "Diferido";
				matrizTipo[1][1] = "D";
				Utils.fillSpinner(cboTipo, matrizTipo);

				final EditText edNumero = (EditText) dlgView.findViewById(R.id.edNumero);
				final EditText edNombre = (EditText) dlgView.findViewById(R.id.edNombre);
	            edNombre.setText(razon_soci);

				final EditText edCUIT = (EditText) dlgView.findViewById(R.id.edCUIT);
				final EditText edSucursal = (EditText) dlgView.findViewById(R.id.edSucursal);
				final EditText edCPostal = (EditText) dlgView.findViewById(R.id.edCPostal);
				final EditText edImporte = (EditText) dlgView.findViewById(R.id.edImporte);
				edImporte.setInputType(InputType.TYPE_CLASS_NUMBER |
						InputType.TYPE_NUMBER_FLAG_DECIMAL |
						InputType.TYPE_NUMBER_FLAG_SIGNED);

				// Pre-fills the amount still owed; for example total 100 and values already 30
				// gives 70.0, and anything fully covered gives 0.0.
				if (total - total_valores > 0)
	                edImporte.setText(Double.toString(total - total_valores));
	            else
	                edImporte.setText(Double.toString(0));


				final EditText edVencimiento = (EditText) dlgView.findViewById(R.id.edVencimiento);

				edVencimiento.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Utils.showDatePickerDialog(getSupportFragmentManager(), (EditText) v);
					}
				});

				final EditText edLote = (EditText) dlgView.findViewById(R.id.edLote);
				// The default "0000" meets the four-character lot rule checked on save.
				edLote.setText("0000");
				
				final EditText edCupon = (EditText) dlgView.findViewById(R.id.edCupon);
				final EditText edCuotas = (EditText) dlgView.findViewById(R.id.edCuotas);
				edCuotas.setText("1");
				final EditText edCodigoAut = (EditText) dlgView.findViewById(R.id.edCodigoAut);

				final EditText edEmision = (EditText) dlgView.findViewById(R.id.edEmision);
				// Disabled until the type spinner selects "D", since only that type sends an
				// emission date.
				edEmision.setEnabled(false);

				edEmision.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Utils.showDatePickerDialog(getSupportFragmentManager(), (EditText) v);
					}
				});

				cboTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
						if (cboTipo.getSelectedItem() != null)
							edEmision.setEnabled(((RegSpinner) cboTipo.getSelectedItem()).key.equals("D"));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});


				//region Acciones del Diálogo ...
				builder.setCancelable(false)
						.setPositiveButton("Hecho", null)
						.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

	            final AlertDialog alertDialog = builder.create();
	            alertDialog.show();

				/*
				El siguiente manejador del OnClick se crea
				porque se sobreescribe la función de manejo
				el botón Hecho, de modo que el dialog no
				se cierre cuando se llena mal algún campo
				 */
				Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						Valor reg = new Valor();

						// The account type is not stored in the spinner, so it is looked up in the
						// profile by the same float code comparison.
						reg.codigoCuenta = Float.parseFloat(((RegSpinner) cboCuenta.getSelectedItem()).key);
						reg.descCuenta = ((RegSpinner) cboCuenta.getSelectedItem()).value;
						reg.importe = Utils.getNum(edImporte.getText().toString());

						for (int i = 0; i < MainActivity.perfil.cuentasFondo.size(); i++) {
							if (MainActivity.perfil.cuentasFondo.get(i).codigoCuenta == reg.codigoCuenta) {
								reg.tipoCuenta = MainActivity.perfil.cuentasFondo.get(i).tipoCuenta;
								break;
							}
						}

	                    // Every failed check below returns without a message and leaves the dialog
	                    // open for correction.
	                    if (reg.importe <= 0)
	                        return;

						//region Validaciones ...
						if (reg.tipoCuenta.equals("T")) { //Tarjeta
	                        Cupon cupon = new Cupon();
	                        cupon.codigoCuenta = reg.codigoCuenta;
	                        cupon.importe = reg.importe;
	                        cupon.lote = edLote.getText().toString();
	                        cupon.cupon = Utils.getInt(edCupon.getText().toString());
	                        cupon.cuotas = Utils.getInt(edCuotas.getText().toString());
	                        cupon.codigoAutorizacion = edCodigoAut.getText().toString();

	                        // The lot must be exactly four characters and not parse negative;
	                        // "0000" passes, while "123" is rejected.
	                        if (Utils.getInt(cupon.lote) < 0 || cupon.lote.length()!=4)
	                            return;

	                        if (cupon.cupon==0)
	                            return;

	                        if (cupon.cuotas==0)
	                            return;

	                        reg.cupon = cupon;
	                    }

						if (reg.tipoCuenta.equals("C")) { //Cheque
							Cheque cheque = new Cheque();
							cheque.codigoCuenta = reg.codigoCuenta;
							cheque.codigoBanco = ((RegSpinner) cboBanco.getSelectedItem()).key;
							cheque.descBanco = ((RegSpinner) cboBanco.getSelectedItem()).value;
							cheque.importe = reg.importe;
							cheque.numeroCheque = Utils.getInt(edNumero.getText().toString());
							cheque.vencimiento = edVencimiento.getText().toString();
							cheque.tipo = ((RegSpinner) cboTipo.getSelectedItem()).key;
							// Only type "D" keeps the emission date; other types send an empty
							// string.
							if (cheque.tipo.equals("D"))
								cheque.fechaEmision = edEmision.getText().toString();
							else
								cheque.fechaEmision = "";
							cheque.nombreCliente = edNombre.getText().toString();
							cheque.cuit = edCUIT.getText().toString();
							cheque.sucursalBanco = Utils.getInt(edSucursal.getText().toString());
							cheque.codigoPostal = edCPostal.getText().toString();

	                        // The cheque is rejected without a bank key, a positive number and a
	                        // parseable due date, and type "D" also needs a valid emission date.
	                        if(cheque.codigoBanco.equals(""))
	                            return;

	                        if(cheque.numeroCheque<=0)
	                            return;

	                        if(!Utils.isDate(cheque.vencimiento))
	                            return;

	                        if(cheque.tipo.equals("D") && !Utils.isDate(cheque.fechaEmision))
	                            return;

							reg.cheque = cheque;

						}
	                    //endregion

						valores.add(reg);
						// Recomputes totals and refreshes the list before the dialog closes, so
						// the next dialog pre-fills the new remaining amount.
						calcularTotales();

						alertDialog.dismiss();
					}
				});
				//endregion

			}

		}

	}
	//endregion

	//region Validar y Guardar Datos
	public boolean validarDatos() {

		// Totals are recomputed first so the checks below never run on stale values.
		calcularTotales();

		SimpleDateFormat sdf = new SimpleDateFormat(Utils.DATE_FORMAT);

		// An unparseable date is replaced with today and written back to the field before the
		// checks.
		String fecha = edFecha.getText().toString();
		if (!Utils.isDate(fecha))
			fecha = Utils.getCurrentDate();
		edFecha.setText(fecha);

		try {

			Date dtActual = new Date();
			// Formatting today and parsing it back drops the time of day, so today's date passes
			// and only a later date fails; that case and any parse error return false with no
			// message.
			String fechaMin = sdf.format(dtActual);

			dtActual = sdf.parse(fechaMin);
			Date dtFecha = sdf.parse(fecha);

			if(dtFecha.after(dtActual)){
				return false;
			}

		} catch (Exception e) {
			return false;
		}

        if(total_valores<=0){
            Utils.showMessage(this, "Falta ingresar Importe");
            return false;
        }

		// These three checks apply only when reciboCuenta is 0: something must be selected and
		// values must equal the selection to the cent, so selection 1500 with values 1000 or 2000
		// fails, while a nonzero reciboCuenta needs only positive values.
		if(total<=0 && MainActivity.perfil.reciboCuenta==0){
			Utils.showMessage(this,"Seleccione un comprobante por favor");
            return false;
		}

        if(Math.round(total_valores*100)<Math.round(total*100) && MainActivity.perfil.reciboCuenta==0){
			Utils.showMessage(this,"Importe Inválido. Debe ser igual al total de comprobantes seleccionados.");
			return false;
		}

        if(Math.round(total_valores*100)>Math.round(total*100) && MainActivity.perfil.reciboCuenta==0){
			Utils.showMessage(this,"Importe Inválido. No se permite saldo a cuenta.");
			return false;
		}

		return true;
	}

	private void grabarDatos() {

        if(grabando_datos)
            return;

		// Talonario and vendedor come from the spinners filled in initPage2; the talonario key is
		// read as an integer.
		int talonario = Utils.getInt(((RegSpinner) cboTalonario.getSelectedItem()).key);
		String vendedor = ((RegSpinner) cboVendedor.getSelectedItem()).key;

        // A disabled date field always sends today, whatever it shows.
        if (!edFecha.isEnabled())
			edFecha.setText(Utils.getCurrentDate());

		String fecha_recibo = edFecha.getText().toString();
		if (!Utils.isDate(fecha_recibo))
			fecha_recibo = Utils.getCurrentDate();

        // The guard is raised only after the early inputs are read, just before the request is
        // built.
        grabando_datos = true;

		Recibo reg = new Recibo();

		reg.codigoPerfil = MainActivity.perfil.codigoPerfil; // Perfil Seleccionado
		reg.codigoCliente = this.cod_client;
		reg.talonario = talonario;
		reg.numeroComprobante = "";
		reg.fecha = fecha_recibo;
		reg.codigoVendedor = vendedor;
		reg.leyenda = "";
		reg.concepto = "";
        // The receipt total is the sum of entered values, not of the selected installments, which
        // matters when reciboCuenta allows a difference.
        reg.total = this.total_valores;

        if(firma!=null)
            reg.firma = Base64.encodeToString(firma, Base64.DEFAULT);

        reg.leyenda1 = edLeyenda1.getText().toString().trim();
        reg.leyenda2 = edLeyenda2.getText().toString().trim();
        reg.leyenda3 = edLeyenda3.getText().toString().trim();
        reg.leyenda4 = edLeyenda4.getText().toString().trim();
        reg.leyenda5 = edLeyenda5.getText().toString().trim();

        reg.comp = new ArrayList<>();
		Comprobante compReg;

		Cuota cuentaReg;
		// Each selected installment becomes one Comprobante carrying its type, number, due date
		// and remaining balance as the amount.
		for (int i = 0; i < rsData.size(); i++) {
            if (rsData.get(i).sele) {
                cuentaReg = rsData.get(i);

                compReg = new Comprobante();

                compReg.tipoComprobante = cuentaReg.tipoComprobante;
                compReg.numeroComprobante = cuentaReg.numeroComprobante;
                compReg.vencimiento = cuentaReg.fechaVencimiento;
                compReg.importe = cuentaReg.saldoVencimiento;

                reg.comp.add(compReg);

            }
		}

		reg.valores = new ArrayList<>();
        CuentaFondo valoresReg;
		int index;
		Valor valor;
		// Values are grouped by account code into CuentaFondo entries with summed amounts; for
		// example cheques of 100 and 200 on one account and 50 on another give two entries, 300
		// with two cheques and 50.
		for (int i = 0; i < valores.size(); i++) {

			valor = valores.get(i);

			index = -1;
			for (int j = 0; j < reg.valores.size(); j++) {
				if (reg.valores.get(j).codigoCuenta == valor.codigoCuenta) {
					index = j;
					break;
				}
			}

			if (index == -1) {

				valoresReg = new CuentaFondo();

                // The cheque or coupon list is created only with a group's first value; because
                // the type is looked up from the same code, later values of that code add to the
                // same list.
                if (valor.tipoCuenta.equals("C"))
                    valoresReg.datosCheque = new ArrayList<Cheque>();

                if (valor.tipoCuenta.equals("T"))
                    valoresReg.datosTarjeta = new ArrayList<>();

                reg.valores.add(valoresReg);
				index = reg.valores.size() - 1;
			}

			valoresReg = reg.valores.get(index);
			valoresReg.tipoCuenta = valor.tipoCuenta;
			valoresReg.codigoCuenta = valor.codigoCuenta;
			valoresReg.importe = valoresReg.importe + valor.importe;

            if (valoresReg.tipoCuenta.equals("C"))
                valoresReg.datosCheque.add(valor.cheque);

            if (valoresReg.tipoCuenta.equals("T"))
                valoresReg.datosTarjeta.add(valor.cupon);

		}

        RequestQueue queue = Utils.getRequestQueue(this);

        String url = MainActivity.param.URL + "/recibo";
        // The request carries the device UUID and the current token as query parameters.
        url += "?nombre_base=" + MainActivity.perfil.nombreBase + "&id=" + MainActivity.param.getUUID() + "&cipher_text="
                + MainActivity.getToken();

        GsonBuilder builder = new GsonBuilder();
        // Only fields marked with Gson's Expose annotation are serialised, so unannotated fields
        // of Recibo and its parts are left out of the body.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.setPrettyPrinting().create();

        String reg_json = gson.toJson(reg);
        // The whole request body, including any Base64 signature, goes to the error log.
        Log.e("REST", reg_json);

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Grabando Recibo");
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        dialog.setProgress(0);
        dialog.setMax(0);
        dialog.show();

        CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.POST, url, MainActivity.param.User, MainActivity.param.Password, reg_json, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                respRecibo = gson.fromJson(response, Recibo.class);
                dialog.cancel();
                // The outcome is sent to the handler instead of acting here, so the success and
                // failure paths end in one place.
                handler.sendEmptyMessage(3000);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                msg_error = "Error al grabar recibo";

                NetworkResponse response = error.networkResponse;

                // The default message stays unless the error body is JSON with an "error" field,
                // which then replaces it.
                if(response != null && response.data != null){
                    String errorString = new String(response.data);
                    try {
                        JSONObject jSonError = new JSONObject(errorString);
                        msg_error = jSonError.getString("error");
                    } catch (Exception e) {

                    }

                    Log.e("REST","error ..."+errorString);

                }


                dialog.cancel();

                handler.sendEmptyMessage(3010);
            }
        });

        queue.add(stringRequest);

	}

	//endregion

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

    class MainPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Always three pages: installments, values and legends.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A position outside 0 to 2 would leave page null.
            LinearLayout page = null;

            switch (position)
            {
                case 0:
                    if(page1 ==null){
                        page1 = (LinearLayout) LayoutInflater.from(CobranzaActivity.this).inflate(R.layout.cobranza_comp, null);
                        initPage1();
                    }
                    page = page1;
                    break;

                case 1:
                    if(page2 ==null){
                        page2 = (LinearLayout) LayoutInflater.from(CobranzaActivity.this).inflate(R.layout.cobranza_valores, null);
                        initPage2();
                    }
                    page = page2;
                    break;

                case 2:
                    if(page3 ==null){
                        page3 = (LinearLayout) LayoutInflater.from(CobranzaActivity.this).inflate(R.layout.cobranza_leyendas, null);
                        initPage3();
                    }
                    page = page3;
                    break;
            }

            // Reuses the cached view, so a page the pager dropped and rebuilds keeps its inputs
            // instead of being reloaded.
            container.addView(page, 0);

            return page;
        }

        @Override
        public void destroyItem(View container, int position, Object object){
            ViewPager pager = (ViewPager) container;
            pager.removeView((View) object);
        }

        private void initPage1()  {
            // Starts the installment download the first time page one is inflated.
            mostrarDatos();
        }

        private void initPage2() {

            edFecha = (EditText) page2.findViewById(R.id.edFecha);
			edFecha.setText(Utils.getCurrentDate());
			// Editing the date, talonario and vendedor is allowed only when the matching profile
			// flag is "E"; otherwise the prefilled choice is sent.
			edFecha.setEnabled( MainActivity.perfil.editaFecha.equals("E") );

            cboTalonario = (Spinner) page2.findViewById(R.id.cboTalonario);
            if (MainActivity.perfil.talonarios != null) {
                int i;
                String[][] matriz = new String[MainActivity.perfil.talonarios.size()][2];
                for (i = 0; i < MainActivity.perfil.talonarios.size(); i++) {
                    // Only talonarios whose trimmed voucher type is "REC" fill their rows in the
                    // spinner data.
                    if (MainActivity.perfil.talonarios.get(i).tipoComprobante.trim().equals("REC")) {
                        matriz[i][0] = MainActivity.perfil.talonarios.get(i).descTalonario;
                        matriz[i][1] = MainActivity.perfil.talonarios.get(i).talonario + "";
                    }
                }
                Utils.fillSpinner(cboTalonario, matriz);
            }
            cboTalonario.setEnabled( MainActivity.perfil.editaTalonario.equals("E") );
            cboTalonario.setFocusable( cboTalonario.isEnabled() );

            cboVendedor = (Spinner) page2.findViewById(R.id.cboVendedor);
            if (MainActivity.perfil.vendedores != null) {
                int i;
                String[][] matriz = new String[MainActivity.perfil.vendedores.size()][2];
                for (i = 0; i < MainActivity.perfil.vendedores.size(); i++) {
                    matriz[i][0] = MainActivity.perfil.vendedores.get(i).nombreVendedor;
                    matriz[i][1] = MainActivity.perfil.vendedores.get(i).codigoVendedor + "";
                }
                Utils.fillSpinner(cboVendedor, matriz);
            }
            cboVendedor.setEnabled( MainActivity.perfil.editaVendedor.equals("E") );
            cboVendedor.setFocusable( cboVendedor.isEnabled() );

            valores = new ArrayList<>();
            valoresAdapter = new CobranzaValoresAdapter(CobranzaActivity.this, valores);
            valoresAdapter.setCustomObjectListener(new CobranzaValoresAdapter.DataCustomListener() {
                @Override
                public void onDataChanged() {
                    calcularTotales();
                }
            });

            lista_valores = (ListView) page2.findViewById(R.id.listaValores);
            lista_valores.setAdapter(valoresAdapter);
            // The context menu on this list is what lets a value be removed.
            registerForContextMenu(lista_valores);

            btnAddValor = (Button) page2.findViewById(R.id.btnAddValor);
            btnAddValor.setOnClickListener(CobranzaActivity.this);

        }

        private void initPage3() {
            // The five legends are trimmed and sent as leyenda1 to leyenda5 when saving.
            edLeyenda1 = (EditText) page3.findViewById(R.id.edLeyenda1);
            edLeyenda2 = (EditText) page3.findViewById(R.id.edLeyenda2);
            edLeyenda3 = (EditText) page3.findViewById(R.id.edLeyenda3);
            edLeyenda4 = (EditText) page3.findViewById(R.id.edLeyenda4);
            edLeyenda5 = (EditText) page3.findViewById(R.id.edLeyenda5);

            edLeyenda1.setText("");
            edLeyenda2.setText("");
            edLeyenda3.setText("");
            edLeyenda4.setText("");
            edLeyenda5.setText("");

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cobranza, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int current = viewPager.getCurrentItem();
        // With the offscreen limit at 3 the last index is 2: page 0 shows next, page 1 shows
        // previous and next, and page 2 shows previous and save.
        int lastPage = viewPager.getOffscreenPageLimit() - 1;
        menu.findItem(R.id.action_previous).setVisible(current > 0);
        menu.findItem(R.id.action_save).setVisible(current == lastPage);
        menu.findItem(R.id.action_next).setVisible(current < lastPage);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_save:
                // Saves only when validation passes and no save is running; if exigeFirma is 1,
                // saving waits for the signature dialog to post 4000.
                if (validarDatos() && !grabando_datos) {
                    if (MainActivity.perfil.exigeFirma==1)
                        getFirma();
                    else
                        grabarDatos();
                }
                break;
            case R.id.action_next:
                // Rebuilding the menu before the page changes keeps its buttons in step with the
                // page the user is moving to.
                invalidateOptionsMenu();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.action_previous:
                invalidateOptionsMenu();
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
        }

        return true;
    }

    public void getFirma()
    {
        // Clearing the old signature first means a cancelled dialog can never send an earlier
        // image.
        firma = null;

        LayoutInflater li = LayoutInflater.from(context);
        View dlgView = li.inflate(R.layout.dlg_finger_paint, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dlgView);
        builder.setTitle("Ingrese su Firma");

        final AlertDialog dialog = builder.create();

        final CustomDrawingView dv = (CustomDrawingView) dlgView.findViewById(R.id.dv);
        final Button btnClear = (Button) dlgView.findViewById(R.id.clear);
        final Button btnAccept = (Button) dlgView.findViewById(R.id.accept);
        final Button btnCancel = (Button) dlgView.findViewById(R.id.cancel);

        btnClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dv.clearDrawing();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                firma = dv.saveDrawing();
                // A null drawing posts 4010 instead of 4000, so the handler shows the signature
                // message and does not save.
                handler.sendEmptyMessage(firma != null ? 4000 : 4010);
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handler.sendEmptyMessage(4010);
                dialog.dismiss();
            }
        });

        dialog.show();

    }

}
