/*
 * Gson model of a fund account line holding an amount and optional lists of cheque and card-coupon
 * details. If Gson is built to require @Expose, tipoCuenta and descCuenta are ignored in both
 * directions.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CuentaFondo {

    @Expose
    @SerializedName("codigo_cuenta")
    public float codigoCuenta;

    @Expose
    @SerializedName("importe")
    public double importe;

    @SerializedName("tipo_cuenta")
    public String tipoCuenta;

    @SerializedName("desc_cuenta")
    public String descCuenta;

    /**
     * Stays null when the JSON has no datos_cheque key, so readers must check before iterating.
     */
    @Expose
    @SerializedName("datos_cheque")
    public List<Cheque> datosCheque = null;

    @Expose
    @SerializedName("datos_tarjeta")
    public List<Cupon> datosTarjeta = null;

}
