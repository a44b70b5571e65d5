/*
 * Gson model of a card coupon: document type and number, amount, authorization code, batch,
 * instalment count and coupon number.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cupon {

    @Expose
    @SerializedName("tipo_documento")
    public String tipoDocumento;

    @Expose
    @SerializedName("numero_documento")
    public String numeroDocumento;

    @Expose
    @SerializedName("importe")
    public double importe;

    @Expose
    @SerializedName("codigo_autorizacion")
    public String codigoAutorizacion;

    @Expose
    @SerializedName("lote")
    public String lote;

    @Expose
    @SerializedName("cuotas")
    public int cuotas;

    @Expose
    @SerializedName("cupon")
    public int cupon;

    /**
     * These three have no annotations, so an expose-only Gson neither fills nor writes them. They
     * share their names with fields of CuentaFondo.
     */
    public String tipoCuenta;
    public String descCuenta;
    public float codigoCuenta;



}
