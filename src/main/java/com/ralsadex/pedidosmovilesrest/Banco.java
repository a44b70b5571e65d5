/*
 * Gson data holder pairing a bank code with its description, read from the codigo_banco and
 * desc_banco keys.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Banco {

    @Expose
    @SerializedName("codigo_banco")
    public String codigoBanco;

    @Expose
    @SerializedName("desc_banco")
    public String descBanco;
}
