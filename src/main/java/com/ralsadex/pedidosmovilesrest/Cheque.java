/*
 * Gson data holder for a cheque: bank and branch, clearing, issuer CUIT and client name, number,
 * type, amount and dates kept as strings. registrado defaults to "N" and fechaRegistro to empty,
 * so a cheque starts unregistered unless the JSON or the code sets them.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cheque {

    @Expose
    @SerializedName("codigo_banco")
    public String codigoBanco;

    @Expose
    @SerializedName("desc_banco")
    public String descBanco;

    @Expose
    @SerializedName("clearing")
    public int clearing;

    @Expose
    @SerializedName("sucursal_banco")
    public int sucursalBanco;

    @Expose
    @SerializedName("cuit")
    public String cuit;

    @Expose
    @SerializedName("nombre_cliente")
    public String nombreCliente;

    @Expose
    @SerializedName("numero_cheque")
    public int numeroCheque;

    @Expose
    @SerializedName("tipo")
    public String tipo;

    @Expose
    @SerializedName("importe")
    public double importe;

    @Expose
    @SerializedName("vencimiento")
    public String vencimiento;

    @Expose
    @SerializedName("fecha_emision")
    public String fechaEmision;

    @Expose
    @SerializedName("fecha_registro")
    public String fechaRegistro = "";

    @Expose
    @SerializedName("registrado")
    public String registrado = "N";

    @Expose
    @SerializedName("codigo_postal")
    public String codigoPostal;

    public float codigoCuenta;
    public String tipoCuenta;
    public String descCuenta;
}
