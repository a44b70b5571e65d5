/*
 * Holds the user profile returned by the server, deserialized by Gson from snake_case JSON keys
 * into camelCase fields through @SerializedName. Besides identity fields it carries the edita_*
 * permissions, five legend texts with titles, integer options and reference lists such as
 * transports, warehouses, talonarios, price lists and favourite clients. PedidoPendienteActivity
 * reads nombreBase and codigoPerfil from MainActivity.perfil and appends them to every request URL
 * it builds.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Perfil {

	@Expose
	@SerializedName("nombre_base")
	public String nombreBase = "";

	@Expose
	@SerializedName("codigo_perfil")
	public int codigoPerfil;

	@Expose
	@SerializedName("desc_perfil")
	public String descPerfil;

	/**
	 * The edita_* values are kept as the server's strings with no conversion to boolean.
	 */
	@Expose
	@SerializedName("edita_condicion_venta")
	public String editaCondicionVenta;

	@Expose
	@SerializedName("edita_descuento")
	public String editaDescuento;

	@Expose
	@SerializedName("edita_lista_precio")
	public String editaListaPrecio;

	@Expose
	@SerializedName("edita_fecha")
	public String editaFecha;

	@Expose
	@SerializedName("edita_talonario")
	public String editaTalonario;

	@Expose
	@SerializedName("edita_vendedor")
	public String editaVendedor;

	@Expose
	@SerializedName("edita_transporte")
	public String editaTransporte;

	@Expose
	@SerializedName("edita_deposito")
	public String editaDeposito;

	@Expose
	@SerializedName("edita_leyenda")
	public String editaLeyenda;

	@Expose
	@SerializedName("edita_descripcion")
	public String editaDescripcion;

	@Expose
	@SerializedName("edita_cantidad")
	public String editaCantidad;

	@Expose
	@SerializedName("edita_precio")
	public String editaPrecio;

	@Expose
	@SerializedName("leyenda_1")
	public String leyenda1;

	@Expose
	@SerializedName("leyenda_2")
	public String leyenda2;

	@Expose
	@SerializedName("leyenda_3")
	public String leyenda3;

	@Expose
	@SerializedName("leyenda_4")
	public String leyenda4;

	@Expose
	@SerializedName("leyenda_5")
	public String leyenda5;

	@Expose
	@SerializedName("titulo_leyenda_1")
	public String tituloLeyenda1;

	@Expose
	@SerializedName("titulo_leyenda_2")
	public String tituloLeyenda2;

	@Expose
	@SerializedName("titulo_leyenda_3")
	public String tituloLeyenda3;

	@Expose
	@SerializedName("titulo_leyenda_4")
	public String tituloLeyenda4;

	@Expose
	@SerializedName("titulo_leyenda_5")
	public String tituloLeyenda5;

	/**
	 * The JSON key is spelled cliente_ocacional and must match the server exactly or the field
	 * stays 0.
	 */
	@Expose
	@SerializedName("cliente_ocacional")
	public int clienteOcacional;

	@Expose
	@SerializedName("exige_firma")
	public int exigeFirma;

	@Expose
	@SerializedName("opcion_pedido")
	public int opcionPedido;

	@Expose
	@SerializedName("opcion_remito")
	public int opcionRemito;

	@Expose
	@SerializedName("opcion_comprobante")
	public int opcionComprobante;

	@Expose
	@SerializedName("opcion_cotizacion")
	public int opcionCotizacion;

	@Expose
	@SerializedName("opcion_recibo")
	public int opcionRecibo;

	@Expose
	@SerializedName("recibo_cuenta")
	public int reciboCuenta;

	/**
	 * List fields stay null when their key is absent, whether or not they have an explicit
	 * initializer, so callers must check for null.
	 */
	@Expose
	@SerializedName("transportes")
	public List<Transporte> transportes = null;

	@Expose
	@SerializedName("depositos")
	public List<Deposito> depositos = null;

	@Expose
	@SerializedName("talonarios")
	public List<Talonario> talonarios = null;

	@Expose
	@SerializedName("condiciones_venta")
	public List<CondicionVenta> condicionesVenta = null;

	@Expose
	@SerializedName("listas_precio")
	public List<ListaPrecio> listasPrecio = null;

	@Expose
	@SerializedName("categorias_iva")
	public List<CategoriaIva> categoriasIva = null;

	@Expose
	@SerializedName("provincias")
	public List<Provincia> provincias = null;

	@Expose
	@SerializedName("zonas")
	public List<Zona> zonas = null;

	@Expose
	@SerializedName("vendedores")
	public List<Vendedor> vendedores = null;

	@Expose
	@SerializedName("usuarios")
	public List<Usuario> usuarios;

	@Expose
	@SerializedName("bancos")
	public List<Banco> bancos;

	@Expose
	@SerializedName("cuentas_fondo")
	public List<CuentaFondo> cuentasFondo;

	@Expose
	@SerializedName("clientes_favoritos")
	public List<Cliente> favoritos;

	@Expose
	@SerializedName("impresoras_ip")
	public List<ImpresoraIP> impresoras_ip = null;

}
