/*
 * Gson data holder pairing a category code (codigo_categoria_iva) with its description
 * (desc_categoria_iva).
 */
package com.ralsadex.pedidosmovilesrest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoriaIva {

    @Expose
    @SerializedName("codigo_categoria_iva")
    public String codigoCategoriaIva;

    @Expose
    @SerializedName("desc_categoria_iva")
    public String descCategoriaIva;
}
