/*
 * Shows the open orders of the client held in MainActivity.pedido and lets the user copy one of
 * them into the order being edited. onCreate calls mostrarDatos, which sends an authenticated GET
 * and, when the response arrives, parses it with Gson into the result field and binds it to the
 * list through PedidoPendienteCustomAdapter. A long press on a row opens a context menu whose
 * first entry calls agregarPedidoPendiente. That method fetches the lines of the chosen order,
 * appends the ones not yet present to the shared MainActivity.detalle_pedido with their quantities
 * converted, and closes the screen. All connection, profile and order data comes from static
 * fields of MainActivity.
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

public class PedidoPendienteActivity  extends AppCompatActivity implements View.OnClickListener,  AdapterView.OnItemSelectedListener {

	/**
	 * Set while mostrarDatos runs and cleared once the request is queued, so it covers only the
	 * enqueue and not the wait for the response.
	 */
	boolean mostrando_datos = false;

	Context context = null;

	ListView lvGrilla;

	TextView etReg;

	/**
	 * Filled only by the mostrarDatos response callback; agregarPedidoPendiente reads it by the
	 * row position, so the list must have loaded first.
	 */
	List<Pedido> result;

	PedidoPendienteCustomAdapter selectedAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pedido_pendiente);

        Utils.setActivityTitle(this, "Pedidos Pendientes");

        etReg = (TextView) findViewById(R.id.etReg);

		lvGrilla = (ListView) findViewById(R.id.lvGrid);
		// Needed so a long press on a row raises onCreateContextMenu with the list as the view.
		registerForContextMenu(lvGrilla);

		// Kept so the anonymous Volley listeners can build the adapter with the activity as its
		// Context.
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

	//Click en algun control
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
    }

	@Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


	public void mostrarDatos() {

		if (mostrando_datos)
			return;

		mostrando_datos = true;

		etReg.setText("");

		RequestQueue queue = Utils.getRequestQueue(this);


		// The base URL and the header endpoint are joined, then the database name, profile code
		// and client code are appended as query parameters.
		String url = MainActivity.param.URL + PedidoActivity.endpoint_enc;

		url = url + "?nombre_base=" + MainActivity.perfil.nombreBase + "&codigo_perfil=" + MainActivity.perfil.codigoPerfil + "&codigo_cliente=" + MainActivity.pedido.codigoCliente;

		CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.GET, url, MainActivity.param.User, MainActivity.param.Password,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					Gson gson = new Gson();

					Type elementType = new TypeToken<List<Pedido>>() {}.getType();
					// A null result, for example from an empty body, leaves the list with no
					// adapter.
					result = gson.fromJson(response, elementType);

					// Colocar resultado en grilla
					if (result != null) {

						selectedAdapter = new PedidoPendienteCustomAdapter(context,result);
						lvGrilla.setAdapter(selectedAdapter);

					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("REST", "error " + error.getMessage());

				}
			});

		queue.add(stringRequest);

		// Runs right after queuing; the response is handled later on the listener.
		mostrando_datos = false;
	}

	public void agregarPedidoPendiente(int position) {



		if (position == -1) {

			return;

		}

		// Rejects positions past the end of the loaded list, e.g. position 3 with 3 orders (valid
		// 0 to 2).
		if (position > (result.size() - 1)) {
			return;
		}

		RequestQueue queue = Utils.getRequestQueue(this);

		String url = MainActivity.param.URL + PedidoActivity.endpoint_det;

		// The order is identified by its talonario and numeroComprobante; the price list number
		// comes from the order under edit.
		url = url + "?nombre_base=" + MainActivity.perfil.nombreBase + "&codigo_perfil=" + MainActivity.perfil.codigoPerfil + "&talonario=" + result.get(position).talonario +
				"&numero_comprobante=" + result.get(position).numeroComprobante + "&numero_lista=" + MainActivity.pedido.numeroLista;

		CustomStringRequest stringRequest = new CustomStringRequest(Request.Method.GET, url, MainActivity.param.User, MainActivity.param.Password,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					Gson gson = new Gson();

					Type elementType = new TypeToken<List<Articulo>>() {}.getType();
					List<Articulo> articulos = gson.fromJson(response, elementType);

					if (articulos != null) {

						for (int i = 0; i < articulos.size(); i++) {

							Articulo art = articulos.get(i);

							boolean agregar = true;

							// A line counts as already added when talonarioPedido, numeroPedido
							// and renglonPedido all match, so choosing the same pending order
							// twice adds nothing the second time.
							for(int j = 0; j < MainActivity.detalle_pedido.size(); j++) {

								Detalle detalle = MainActivity.detalle_pedido.get(j);

								if ((detalle.talonarioPedido == art.talonarioPedido) && (detalle.numeroPedido.equals(art.numeroPedido)) && (detalle.renglonPedido == art.renglonPedido)){

									agregar = false;
									break;

								}
							}

							if (agregar) {
								//agregar articulo al detalle del pedido

								//Reconvertir a unidad de entrada de datos
								double equivalencia = art.equivalencia;

								// Only when dum is 1 and equivalenciaStock2 is positive is the
								// factor multiplied: equivalencia 12 and equivalenciaStock2 2 give
								// 24, so a pending 48 becomes 2; otherwise it stays 12 and 48
								// becomes 4.
								if(art.dum == 1) {

									if(art.equivalenciaStock2 > 0) {
										equivalencia = equivalencia * art.equivalenciaStock2;
									}

								}

								Detalle det = new Detalle();

								det.codigoArticulo = art.codigoArticulo;
								det.descArticulo = art.descArticulo;
								det.adicional = art.adicional;
								det.unidadMedidaVentas = art.unidadMedidaVentas;
								det.precio = art.precio;
								// det.equivalencia keeps the server value unmultiplied. Only
								// cantidad and cantidadPendiente use the combined factor.
								det.equivalencia = art.equivalencia;
								det.incluyeIi = art.incluyeIi;
								det.incluyeIva = art.incluyeIva;
								det.porcentajeIi = art.porcentajeIi;
								det.porcentajeIva = art.porcentajeIva;
								det.dum = art.dum;
								det.equivalenciaStock2 = art.equivalenciaStock2;

								// Double division, so a factor of 0 yields Infinity or NaN instead
								// of throwing.
								det.cantidad = art.cantidadPendiente / equivalencia;

								// The source order keys are copied so the duplicate check above
								// can recognise this line next time.
								det.talonarioPedido = art.talonarioPedido;

								det.numeroPedido = art.numeroPedido;

								// cantidad and cantidadPendiente start equal, both converted by
								// the same factor.
								det.cantidadPendiente = art.cantidadPendiente / equivalencia;

								det.renglonPedido = art.renglonPedido;

								MainActivity.detalle_pedido.add(det);

							}
						}

						// Reached whenever the parsed list is non-null, including empty, so the
						// screen closes even if no line was added.
						finish();
					}

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("REST", "error " + error.getMessage());

				}
			});

		queue.add(stringRequest);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		switch (v.getId()) {

			case R.id.lvGrid:

				menu.setHeaderTitle("Opciones");

				// Each entry gets its array index as item id, which onContextItemSelected switches
				// on.
				String[] menuItems = getResources().getStringArray(R.array.menu_pedido_pendiente);

				for (int i = 0; i < menuItems.length; i++) {
					menu.add(Menu.NONE, i, i, menuItems[i]);
				}
				break;

		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int menuItemIndex = item.getItemId();

		// The row position comes from the AdapterContextMenuInfo that the ListView attaches to the
		// menu.
		int posicion_item = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;

		switch (menuItemIndex){
			// Item id 0 is the first string of menu_pedido_pendiente; other ids do nothing but are
			// still reported as handled.
			case 0:   // opcion agregar un pedido pendiente

				if (posicion_item != -1)
					agregarPedidoPendiente(posicion_item);

				break;
		}

		return true;

	}

}
