/*
 * A value (cash, cheque or card coupon) entered in a receipt or an order, before it is grouped by
 * account into CuentaFondo entries.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Valor {

    @Expose
    @SerializedName("codigo_cuenta")
    public float codigoCuenta;

    @Expose
    @SerializedName("desc_cuenta")
    public String descCuenta;

    @Expose
    @SerializedName("importe")
    public double importe;

    @Expose
    @SerializedName("tipo_cuenta")
    public String tipoCuenta;

    @Expose
    @SerializedName("cheque")
    public Cheque cheque;

    @Expose
    @SerializedName("cupon")
    public Cupon cupon;
}
