/*
 * Gson data holder pairing a salesperson code with its name, read from the codigo_vendedor and
 * nombre_vendedor keys.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Vendedor {

    @Expose
    @SerializedName("codigo_vendedor")
    public String codigoVendedor;

    @Expose
    @SerializedName("nombre_vendedor")
    public String nombreVendedor;
}
