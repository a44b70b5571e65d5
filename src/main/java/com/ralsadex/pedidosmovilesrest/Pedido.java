/*
 * A Gson data model for an order document and its nested details, client data and fund accounts.
 * @SerializedName maps each field to a snake_case JSON key. Some fields carry @Expose and others
 * do not. The difference only matters when Gson is built with
 * excludeFieldsWithoutExposeAnnotation, in which case only the exposed fields are read and
 * written. Fields such as the descriptions, names, pdf and typ then never pass through that Gson
 * instance.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Pedido {
    @Expose
    @SerializedName("tipo_comprobante")
    public String tipoComprobante;

    @Expose
    @SerializedName("numero_lista")
    public int numeroLista;

    @Expose
    @SerializedName("talonario")
    public int talonario;

    @Expose
    @SerializedName("fecha")
    public String fecha;

    @Expose
    @SerializedName("codigo_cliente")
    public String codigoCliente;

    @Expose
    @SerializedName("numero_comprobante")
    public String numeroComprobante;

    @Expose
    @SerializedName("codigo_deposito")
    public String codigoDeposito;

    @Expose
    @SerializedName("codigo_transporte")
    public String codigoTransporte;

    @Expose
    @SerializedName("codigo_condicion")
    public int codigoCondicion;

    @Expose
    @SerializedName("codigo_vendedor")
    public String codigoVendedor;

    @Expose
    @SerializedName("codigo_perfil")
    public int codigoPerfil;

    @Expose
    @SerializedName("id_impresora_ip")
    public int id_impresora_ip = 0;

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
    @SerializedName("total")
    public double total;

    @Expose
    @SerializedName("detalle")
    public List<Detalle> detalle = null;

    @SerializedName("cuit")
    public String cuit;

    @SerializedName("domicilio")
    public String domicilio;

    @SerializedName("localidad")
    public String localidad;

    @Expose
    @SerializedName("datos_cliente")
    public Cliente datosCliente = null;

    @SerializedName("incluye_ii")
    public int incluyeIi;

    @SerializedName("incluye_iva")
    public int incluyeIva;

    @SerializedName("pdf")
    public String pdf = "";

    @Expose
    @SerializedName("firma")
    public String firma = "";

    @Expose
    @SerializedName("cuentas_fondo")
    public List<CuentaFondo> valores = null;

    @SerializedName("desc_lista")
    public String descLista;

    @SerializedName("desc_condicion")
    public String descCondicion;

    @SerializedName("desc_transporte")
    public String descTransporte;

    @SerializedName("desc_deposito")
    public String descDeposito;

    @SerializedName("nombre_cliente")
    public String nombreCliente;

    @SerializedName("nombre_vendedor")
    public String nombreVendedor;

    @Expose
    @SerializedName("estado")
    public String estado = "";

    @SerializedName("typ")
    public String typ = "";

    @SerializedName("copias_typ")
    public int copiasTyp = 0;
}
