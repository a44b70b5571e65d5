/*
 * Gson model pairing a codigo_deposito code with its desc_deposito text.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Deposito {

    @Expose
    @SerializedName("codigo_deposito")
    public String codigoDeposito;

    @Expose
    @SerializedName("desc_deposito")
    public String descDeposito;

}
