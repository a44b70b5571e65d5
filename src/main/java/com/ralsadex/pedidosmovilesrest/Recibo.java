/*
 * Gson model of a receipt: header data, legend lines, total, signature, printing options and the
 * lists of comprobantes and cuentas_fondo.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Recibo {

	@Expose
	@SerializedName("fecha")
	public String fecha;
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
	@SerializedName("concepto")
	public String concepto;
	@Expose
	@SerializedName("numero_comprobante")
	public String numeroComprobante;
	@Expose
	@SerializedName("codigo_cliente")
	public String codigoCliente;
	@Expose
	@SerializedName("codigo_vendedor")
	public String codigoVendedor;
	@Expose
	@SerializedName("total")
	public double total;
	@Expose
	@SerializedName("leyenda")
    public String leyenda;
	@SerializedName("pdf")
    public String pdf="";
    /**
     * These initial values are set by the implicit constructor, so they remain whenever the JSON
     * has no such key.
     */
    @Expose
    @SerializedName("firma")
	public String firma ="";
    @Expose
	@SerializedName("codigo_perfil")
    public int codigoPerfil;
    @SerializedName("typ")
    public String typ="";
    @SerializedName("copias_typ")
    public int copiasTyp=0;
    @Expose
	@SerializedName("id_impresora_ip")
    public int id_impresora_ip=0;

    @Expose
	@SerializedName("talonario")
    public int talonario;
    /**
     * Both lists stay null when their key is absent from the JSON.
     */
    @Expose
    @SerializedName("comprobantes")
    public List<Comprobante> comp = null;
    @Expose
    @SerializedName("cuentas_fondo")
    public List<CuentaFondo> valores = null;

}
