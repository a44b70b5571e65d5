/*
 * Gson model of a price list: its number under numero_lista and its description under desc_lista.
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ListaPrecio {
    @Expose
    @SerializedName("desc_lista")
    public String descLista;
    @Expose
    @SerializedName("numero_lista")
    public int numeroLista;
}
